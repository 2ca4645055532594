/*
 * Delivers the auto settlement time from a host response to a dispatcher. The time is read from
 * the response, and the dispatcher receives either that time as the payload of a success or a
 * failure carrying an error. Every outcome, including a failed request, is reported under
 * AUTO_SETTLEMENT_TIME_COMPLETED.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTime;

/**
 * Callback for handling the auto settlement time response.
 */
class AutoSettlementTimeCallback implements ResponseCallback {

    private final GeneralOperationWithReturnPayloadListenerDispatcher<ECLTimeWithTimeZone> dispatcher;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        // The cast raises a ClassCastException if the response is of another type.
        handleAutoSettlementTime(logger, (ResponseAutoSettlementTime) response);
    }

    public AutoSettlementTimeCallback(GeneralOperationWithReturnPayloadListenerDispatcher<ECLTimeWithTimeZone> dispatcher) {
        this.dispatcher = dispatcher;
    }


    public void handleAutoSettlementTime(CommerceLogger logger, ResponseAutoSettlementTime response) {
        // Stays null when the response itself is null, so a missing response and a missing time
        // take the same failure path below.
        ECLTimeWithTimeZone time = null;
        if (response != null) {
            time = response.getTime();
        }
        logger.info("Request autoSettlementTime complete");
        if (time == null) {
            logger.warn("No auto settlement time returned");
        }

        // send autoSettlementTime to listener
        if (dispatcher != null) {
            if (time != null) {
                dispatcher.completedWithPayloadReturned(true,
                        ECLTransactionProgress.AUTO_SETTLEMENT_TIME_COMPLETED, null, time);
            } else {
                // A response without a time is treated as a failure: the dispatcher gets
                // ECLAutoSettlementTimeRetrievalFailed instead of a null payload.
                dispatcher.completed(false,
                        ECLTransactionProgress.AUTO_SETTLEMENT_TIME_COMPLETED,
                        new ECLCommerceError(
                                ECLCommerceError.Codes.ECLAutoSettlementTimeRetrievalFailed));
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("Request autoSettlementTime failed, error: {}", ResponseCallback.describeError(error));
        if (dispatcher != null) {
            dispatcher.completed(false,
                    ECLTransactionProgress.AUTO_SETTLEMENT_TIME_COMPLETED,
                    error);
        }
    }
}
