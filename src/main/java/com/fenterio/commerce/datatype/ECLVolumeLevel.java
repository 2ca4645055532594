/*
 * Volume levels in rising order from SILENT to MAX, plus UNSET.
 */
package com.fenterio.commerce.datatype;

public enum ECLVolumeLevel {
    UNSET,
    SILENT,
    LOW,
    MEDIUM,
    HIGH,
    MAX
}
