/*
 * Callback pair receiving either a card eligibility result or an error.
 */
package com.fenterio.commerce;

interface CardEligibilityListener {
    void onError(ECCError error);

    void onEligibility(ECLCardEligibilityInfo info);
}
