package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Request without content whose transaction outcome is reported to the listener as is
 *
 */
abstract class TransactionOutcomeProcessor<TransactionResponse extends PaymentTransaction<UnifiedGatewayRequestData>>
        extends UnifiedGatewayBaseTransactionRequest<UnifiedGatewayRequestData, TransactionResponse, ECLTransactionOutcome> {

    /**
     *
     * @param type - transaction type
     * @param intent - transaction
     * @param responseClass - response class
     * @param logger - logger
     */
    public TransactionOutcomeProcessor(final UnifiedGatewayEnumTransactionType type,
            final Transaction intent,
            final Class<TransactionResponse> responseClass,
            final CommerceLogger logger) {
        // The first two base-class arguments are null because this request has no body of its own.
        super(null, null, type, intent, responseClass, logger);
    }

    /**
     * generateOutcome does nothing, so the outcome reported is whatever transactionOutcome already
     * holds. With a null listener the result is only logged.
     */
    @Override
    void notifyListener(ECLTransactionProcessingListener listener,
            ECLTransactionInterface iTransaction,
            ECLTenderInterface iTender) {
        logger.debug("processTransactionResponse: generated Commerce transaction outcome");
        if (listener != null) {
            listener.transactionDidComplete(iTransaction, iTender, this.transactionOutcome);
        }
    }

    @Override
    protected void generateOutcome() {
        //intentionally left blank; notifyListener reports transactionOutcome as is
    }

    /**
     * Kept out of serialization. A null result means the request is sent without content.
     */
    @Override
    @JsonIgnore
    public byte[] getContent() {
        return null;
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return null;
    }
}
