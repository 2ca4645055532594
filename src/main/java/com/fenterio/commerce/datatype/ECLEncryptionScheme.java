package com.fenterio.commerce.datatype;

/**
 * Encryption of an IP connection to a device
 */
public enum ECLEncryptionScheme {
    NONE,
    TLS_12;

    /**
     * null and NONE are not secured.
     */
    public static boolean isSecured(ECLEncryptionScheme scheme) {
        return scheme != null && scheme != NONE;
    }
}
