package com.fenterio.commerce.datatype;

/**
 * How a search for devices looks for them.
 */
public enum ECLConnectionMethod {
    INET,
    UNKNOWN
}
