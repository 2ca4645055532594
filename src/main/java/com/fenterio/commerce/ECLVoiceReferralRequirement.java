/*
 * Whether a voice referral is needed, as NOT_REQUIRED or REQUIRED.
 */
package com.fenterio.commerce;

public enum ECLVoiceReferralRequirement {
    NOT_REQUIRED,
    REQUIRED
}
