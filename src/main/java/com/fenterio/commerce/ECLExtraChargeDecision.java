package com.fenterio.commerce;

/**
 * Provides enumeration for extra charge decision value.
 *
 */
public enum ECLExtraChargeDecision {
    UNSET,
    ACCEPT,
    CHANGE_CARD,
    DECLINE;

    /**
     * Verifies if the decision parameter has been set.
     *
     * @param decision
     *            ExtraCharge decision value
     * @return True if is not set, otherwise false. Note that null decision is considered as not set.
     */
    public static boolean isUnset(ECLExtraChargeDecision decision) {
        // Null is treated the same as UNSET, so callers need no separate null check.
        return null == decision || UNSET == decision;
    }
}
