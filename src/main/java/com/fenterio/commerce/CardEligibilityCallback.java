/*
 * Passes the result of a card eligibility lookup to a CardEligibilityListener. onEligibility
 * receives the info when the response carries it. onError receives either ECLInternalServerError
 * when the info is null or the error from a failed request. Each notification is skipped when no
 * listener is set; logging still happens.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseCardEligibilityLookup;

/**
 * Card Eligibility callback for handling the response of a card eligibility lookup.
 */
class CardEligibilityCallback implements ResponseCallback {

    private final CardEligibilityListener eligibilityListener;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        // Any response type other than ResponseCardEligibilityLookup raises a ClassCastException.
        handleCardEligibility(logger, (ResponseCardEligibilityLookup) response);
    }

    public CardEligibilityCallback(final CardEligibilityListener eligibilityListener) {
        this.eligibilityListener = eligibilityListener;
    }

    public void handleCardEligibility(CommerceLogger logger, ResponseCardEligibilityLookup response) {
        ECLCardEligibilityInfo cardEligibilityInfo = response.getEclCardEligibilityInfo();

        if (cardEligibilityInfo != null) {
            logger.info("received CardEligibilityInfo outcome");

            if(eligibilityListener != null) {
                eligibilityListener.onEligibility(cardEligibilityInfo);
            }
        } else {

            // A response without eligibility info counts as an internal server error rather than
            // an empty result.
            logger.error("received CardEligibilityInfo outcome is null");

            if(eligibilityListener != null) {
                eligibilityListener.onError(
                        new ECLCommerceError(
                                ECLCommerceError.Codes.ECLInternalServerError));
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("failed to handle CardEligibilityInfo, error: {}", ResponseCallback.describeError(error));
        if(eligibilityListener != null) {
            eligibilityListener.onError(error);
        }
    }

}
