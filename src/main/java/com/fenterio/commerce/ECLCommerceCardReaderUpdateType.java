/*
 * Enumerates three card reader update types: firmware, firmware patch and FENTERIO.
 */
package com.fenterio.commerce;

public enum ECLCommerceCardReaderUpdateType {
    FIRMWARE,
    FIRMWARE_PATCH,
    FENTERIO
}
