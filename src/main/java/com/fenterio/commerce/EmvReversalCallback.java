/*
 * Finishes an EMV reversal for a transaction outcome. Success and failure both mark the reversal
 * as finished on the outcome and then report transactionDidComplete with that outcome. A failure
 * first records its error on the outcome with setReversalError, so the listener tells the two
 * cases apart from the outcome rather than from a failure callback.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;

class EmvReversalCallback extends TransactionProcessingHandler {

    private final ECLEmvCardTransactionOutcome outcome;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleTransaction(logger, (ResponseTransaction) response);
    }

    EmvReversalCallback(ECLTransactionInterface transactionInterface,
                        ECLTenderInterface tenderInterface,
                        ECLTransactionProcessingListener processingListener,
                        ECLEmvCardTransactionOutcome outcome) {
        super(transactionInterface, tenderInterface, processingListener);
        this.outcome = outcome;
    }

    @Override
    public void handleTransaction(CommerceLogger logger, ResponseTransaction response) {
        logger.info("emv reversal complete");
        finishReversal();
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("emv reversal failed, error: {}", ResponseCallback.describeError(error));
        // The error must be stored before finishReversal, which hands the outcome to the listener.
        outcome.setReversalError(error);
        finishReversal();
    }

    private void finishReversal() {
        outcome.reverseFinished();
        processingListener.transactionDidComplete(transactionInterface, tenderInterface, outcome);
    }

}
