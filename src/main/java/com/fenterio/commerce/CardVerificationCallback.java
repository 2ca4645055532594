/*
 * Completes a card verification request for a transaction and tender by notifying an
 * ECLTransactionProcessingListener. A verified response has its outcome rebuilt as an approved
 * GET_TOKEN result. A tokenized tender gets its entry type set to TOKEN, and the listener then
 * receives transactionDidComplete. A missing outcome or a failed request produces
 * transactionDidFail with a one-element error list.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseCardVerification;

import java.util.Collections;

class CardVerificationCallback implements ResponseCallback {

    /**
     * These fields are protected and non-final; the transaction and tender are echoed back
     * unchanged in every listener call.
     */
    protected ECLTransactionInterface transaction;
    protected ECLTenderInterface tender;
    protected ECLTransactionProcessingListener listener;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleCardVerification(logger, (ResponseCardVerification) response);
    }

    public CardVerificationCallback(ECLTransactionInterface transaction,
                                    ECLTenderInterface tender,
                                    ECLTransactionProcessingListener listener) {
        this.transaction = transaction;
        this.tender = tender;
        this.listener = listener;
    }

    public void handleCardVerification(CommerceLogger logger, ResponseCardVerification response) {
        ECLCardTransactionOutcome outcome = response.getOutcome();
        // An unverified response that has an outcome still completes the transaction; its outcome
        // is passed on unchanged apart from the token entry type.
        if (outcome != null) {
            if (response.getIsVerified()) {
                //  The response was verified: mark the outcome as an approved GET_TOKEN
                //  with response code AA.
                if (outcome instanceof ECLEmvCardTransactionOutcome) {
                    // An EMV outcome is rebuilt with the EMV builder, which copies its fields
                    // before the approval, response code and transaction type are overridden;
                    // other outcomes use the base builder.
                    outcome = new ECLEmvCardTransactionOutcome.Builder()
                            .copy(((ECLEmvCardTransactionOutcome) outcome))
                            .authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                            .responseCode(new ECLResponseCode("AA"))
                            .transactionType(ECLTransactionType.GET_TOKEN)
                            .build();
                } else {
                    outcome = new ECLCardTransactionOutcome.Builder()
                            .copy(outcome)
                            .authorizationResult(ECLTransactionAuthorizationResult.APPROVED)
                            .responseCode(new ECLResponseCode("AA"))
                            .transactionType(ECLTransactionType.GET_TOKEN)
                            .build();
                }
            }

            logger.info("transaction complete with outcome");

            if (listener != null) {
                // The entry type is changed only when a listener exists, because this whole block
                // is skipped otherwise; tender is not read when the listener is null.
                if (tender.isTokenizedCard() && outcome != null) {
                    outcome.setCardEntryType(ECLCardEntryType.TOKEN);
                }
                // notify listener
                listener.transactionDidComplete(transaction, tender, outcome);
            }
        } else {
            logger.error("transaction complete but outcome is null");
            if (listener != null) {
                // Collections.singletonList gives an immutable one-element list, the same shape
                // that failed uses below.
                listener.transactionDidFail(transaction,
                        tender,
                        Collections.singletonList(new ECLCommerceError(
                                ECLCommerceError.Codes.ECLInternalServerError)));
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("transaction failed, error: {}", ResponseCallback.describeError(error));
        if (listener != null) {
            listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
        }
    }

}
