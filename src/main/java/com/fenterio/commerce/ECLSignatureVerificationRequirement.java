/*
 * Whether signature verification is needed, as NOT_REQUIRED or REQUIRED.
 */
package com.fenterio.commerce;

public enum ECLSignatureVerificationRequirement {
    NOT_REQUIRED,
    REQUIRED
}
