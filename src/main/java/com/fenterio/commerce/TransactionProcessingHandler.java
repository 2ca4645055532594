/*
 * Converts a host transaction response into the processing listener's complete or fail callback. A
 * non-null outcome goes to transactionDidComplete, with its entry type forced to TOKEN when the
 * tender is a tokenized card and the outcome is a card outcome. A null outcome or a host failure
 * goes to transactionDidFail as a one-element error list. The three fields are protected because
 * subclasses such as SignatureUpdateHandler report through the same listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;

import java.util.Collections;

class TransactionProcessingHandler implements ResponseCallback {
    protected ECLTransactionInterface transactionInterface;
    protected ECLTenderInterface tenderInterface;
    protected ECLTransactionProcessingListener processingListener;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleTransaction(logger, (ResponseTransaction) response);
    }

    public TransactionProcessingHandler(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionProcessingListener processingListener) {
        this.transactionInterface = transactionInterface;
        this.tenderInterface = tenderInterface;
        this.processingListener = processingListener;
    }

    public void handleTransaction(CommerceLogger logger, ResponseTransaction response) {
        ECLTransactionOutcome transactionOutcome = response.getEclTransactionOutcome();
        if (transactionOutcome != null) {
            logger.info("transaction complete with outcome");
            if (processingListener != null) {
                // tenderInterface is dereferenced here, so it must be non-null whenever an outcome
                // arrives and a listener is set.
                if (tenderInterface.isTokenizedCard() && transactionOutcome instanceof ECLCardTransactionOutcome) {
                    ((ECLCardTransactionOutcome) transactionOutcome).setCardEntryType(ECLCardEntryType.TOKEN);
                }

                processingListener.transactionDidComplete(transactionInterface, tenderInterface, transactionOutcome);
            }
        } else {
            logger.error("transaction complete but outcome is null");
            if (processingListener != null) {
                // The missing outcome is reported as an internal server error.
                processingListener.transactionDidFail(transactionInterface, tenderInterface, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLInternalServerError)));
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("transaction failed, error: {}", ResponseCallback.describeError(error));
        if (processingListener != null) {
            processingListener.transactionDidFail(transactionInterface, tenderInterface, Collections.singletonList(error));
        }
    }
}
