/*
 * Encryption methods: MASTER_SESSION, DUKPT, or UNKNOWN besides these.
 */
package com.fenterio.commerce;

public enum ECLEncryptionMethod {
    UNKNOWN,
    MASTER_SESSION,
    DUKPT
}
