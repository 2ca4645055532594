/*
 * Receives tender lookup outcomes: an error, a BIN lookup result or card eligibility.
 */
package com.fenterio.commerce;

interface TenderEventListener {

    void onError(ECCError error);

    void onBinLookup(ECLBinLookupResult result);

    void onEligibility(ECLCardEligibilityInfo info);
}
