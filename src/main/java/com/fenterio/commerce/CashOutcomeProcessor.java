/*
 * Turns a finished cash request into a transaction outcome in the currency given at construction,
 * then hands that outcome to the listener through notifyOutcome.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

/**
 * Processes the outcome of a cash transaction.
 */
class CashOutcomeProcessor extends ConvergeTransportListener {

    public CashOutcomeProcessor(ConvergeTransactionProcessor aTransactionProcessor,
                                ECLTransactionProcessingListener listener,
                                ECLTransactionInterface transaction,
                                ECLTenderInterface tender,
                                ECLCurrencyCode currency,
                                Transport transport){
        // The fifth argument to the base constructor is always null for a cash outcome.
        super(aTransactionProcessor, listener, transaction, tender, null, currency, transport);
    }

    @Override
    protected void processResponse(AbstractTransactionRequest request) {
        // The request is cast to ConvergeTransactionRequest, so any other
        // AbstractTransactionRequest subtype reaching here throws ClassCastException.
        ECLTransactionOutcome outcome = ECLConvergeExtension.Instance.getConvergeFactory().createECLTransactionOutcomeWithCash((ConvergeTransactionRequest)request, currency);
        notifyOutcome(outcome);
    }
}
