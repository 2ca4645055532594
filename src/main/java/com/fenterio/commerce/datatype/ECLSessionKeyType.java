/*
 * Kinds of session key, one for PIN and one for MAC.
 */
package com.fenterio.commerce.datatype;

public enum ECLSessionKeyType {
    CANADA_PIN,
    CANADA_MAC
}
