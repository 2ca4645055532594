/*
 * Finishes a transaction once the host reports on a signature upload. Success and failure both end
 * in finish, which marks the signature as sent and reports the stored outcome as complete. A
 * failure also records its error on that outcome.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;

class SignatureUpdateHandler extends TransactionProcessingHandler {
    private final ECLTransactionOutcome outcome;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleTransaction(logger, (ResponseTransaction) response);
    }

    SignatureUpdateHandler(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionProcessingListener processingListener, ECLTransactionOutcome outcome) {
        super(transactionInterface, tenderInterface, processingListener);
        this.outcome = outcome;
    }

    @Override
    public void handleTransaction(CommerceLogger logger, ResponseTransaction response) {
        // The response body is ignored; only its arrival matters.
        logger.info("update signature complete");
        finish();
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("update signature failed, error: {}", ResponseCallback.describeError(error));
        // The transaction still completes; the signature error travels inside the outcome rather
        // than through transactionDidFail.
        outcome.setSignatureError(error);
        finish();
    }

    private void finish() {
        outcome.setSignatureSent(true);
        processingListener.transactionDidComplete(transactionInterface, tenderInterface, outcome);
    }
}
