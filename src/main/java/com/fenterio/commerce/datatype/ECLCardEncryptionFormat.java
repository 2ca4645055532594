package com.fenterio.commerce.datatype;

/**
 * Encryption format of the card data that a card reader hands over
 */
public enum ECLCardEncryptionFormat {
    NONE,
    ROAM_GENERIC_TDES,
    INGENICO_GENERIC_TDES
}
