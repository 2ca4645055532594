/*
 * Turns the outcome of an account information request into a dispatcher notification. complete
 * forwards the response as the payload of a successful ACCOUNT_RETRIEVAL_COMPLETED completion, and
 * failed reports the same progress step as unsuccessful, with the error. With a null dispatcher,
 * both paths only log.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformation;

/**
 * AccountInformationCallback handles the response of an account information request.
 */
class AccountInformationCallback implements ResponseCallback {

    private final GeneralOperationWithReturnPayloadListenerDispatcher<ResponseAccountInformation> dispatcher;

    /**
     * The response must be a ResponseAccountInformation; any other type raises a
     * ClassCastException here.
     */
    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleAccountInformation(logger, (ResponseAccountInformation) response);
    }

    public AccountInformationCallback(
            GeneralOperationWithReturnPayloadListenerDispatcher<ResponseAccountInformation> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void handleAccountInformation(CommerceLogger logger, ResponseAccountInformation response) {
        logger.info("request accountInformation complete");

        // send accountInformation to listener
        if (dispatcher != null) {
            // The response is passed on without a null check, and the error slot is null on
            // success.
            dispatcher.completedWithPayloadReturned(true,
                    ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                    null,
                    response);
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("request accountInformation failed, error: {}", ResponseCallback.describeError(error));
        if (dispatcher != null) {
            dispatcher.completed(false,
                    ECLTransactionProgress.ACCOUNT_RETRIEVAL_COMPLETED,
                    error);
        }
    }
}
