/*
 * Turns the host module's reply to an extra-charge lookup into an eligibility callback. complete
 * casts the raw response and hands it to handleLookup. handleLookup wraps a non-null lookup
 * outcome in ECLCardEligibilityInfo and passes it to onEligibility. A missing outcome or a
 * transport failure goes to onError instead, and a null listener leaves only the log lines.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseExtraChargeLookup;

class ExtraChargeLookupHandler implements ResponseCallback {

    private final ECLTransactionInterface transactionInterface;
    private final ECLTenderInterface tenderInterface;
    private final CardEligibilityListener cardEligibilityListener;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        // The cast throws ClassCastException if this handler was registered for a different
        // response type.
        handleLookup(logger, (ResponseExtraChargeLookup) response);
    }

    public ExtraChargeLookupHandler(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, CardEligibilityListener cardEligibilityListener) {
        this.transactionInterface = transactionInterface;
        this.tenderInterface = tenderInterface;
        this.cardEligibilityListener = cardEligibilityListener;
    }

    public void handleLookup(CommerceLogger logger, ResponseExtraChargeLookup response) {
        ECLExtraChargeLookupOutcome outcome = response.getEclExtraChargeLookupOutcome();
        if (outcome != null) {
            logger.info("received ExtraChargeLookout outcome");
            if (cardEligibilityListener != null) {
                // The second constructor argument is passed as null, so only the outcome is
                // carried.
                ECLCardEligibilityInfo cardEligibilityInfo = new ECLCardEligibilityInfo(outcome, null);
                cardEligibilityListener.onEligibility(cardEligibilityInfo);
            }
        } else {
            logger.error("received ExtraChargeLookout outcome is null");
            if (cardEligibilityListener != null) {
                // A response without an outcome is reported as an internal server error, since
                // there is nothing to forward.
                cardEligibilityListener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLInternalServerError));
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("failed to handle ExtraChargeLookup, error: {}", ResponseCallback.describeError(error));
        if (cardEligibilityListener != null) {
            // The host error is forwarded unchanged.
            cardEligibilityListener.onError(error);
        }
    }
}
