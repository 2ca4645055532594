/*
 * Three-valued flag, YES, NO or UNKNOWN, with no behaviour of its own.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "3.0.0")
public enum ECLTriState {
    UNKNOWN,
    YES,
    NO;
}
