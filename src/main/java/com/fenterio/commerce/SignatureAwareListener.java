package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.EnumSet;
import java.util.List;

/**
 * Wraps the caller's listener. Every callback except transactionDidComplete is forwarded as is. A
 * completion can instead be sent to the processor for a reversal, an EMV update or a continuation,
 * and then reaches the delegate only through the wrapping outcome listener.
 */
class SignatureAwareListener extends ECLTransactionProcessingListener {
    private TransactionProcessor processor;
    private ECLTransactionProcessingListener delegate;
    private CommerceLogger logger;

    SignatureAwareListener(TransactionProcessor processor, ECLTransactionProcessingListener delegate, CommerceLogger logger) {
        this.processor = processor;
        this.delegate = delegate;
        this.logger = logger;
    }

    // pass through
    @Override
    public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> availableSelections, ECLTransactionProcessingCallbackListener callback) {
        delegate.needsPaymentAccountTypeSelection(transaction, tender, availableSelections, callback);
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> forConnectionTypes) {
        delegate.uponSearchingDevices(forConnectionTypes);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender) {
        delegate.transactionProgress(progress, transaction, tender);
    }

    private boolean hasDigitalSignature(Tender tender) {
        // A tender that is not a card tender never counts as having a digital signature.
        return tender instanceof CardTender && ((CardTender) tender).getDigitalSignature() != null;
    }

    @Override
    // this hijacks the transaction complete flow until it is complete
    // if the transaction is not approved, or there is no digital signature it simply performs the normal transaction
    // complete callback to the original delegate
    // if the transaction has a digital signature the processor is asked to continue the transaction before
    // the completion reaches the original delegate
    public void transactionDidComplete(ECLTransactionInterface ecTransaction, ECLTenderInterface ecTender, ECLTransactionOutcome outcome) {
        // Only the concrete Transaction and Tender types can be handed to the processor, so
        // interface instances of other types are turned into null here.
        Transaction transaction = ecTransaction instanceof Transaction ? (Transaction) ecTransaction : null;
        Tender tender = ecTender instanceof Tender ? (Tender) ecTender : null;
        // In this case the completion is logged and dropped, and the delegate is never told the
        // transaction completed.
        if (transaction == null || tender == null) {
            logger.error("missing transaction or tender");
            return;
        }

        // mark the signature as needed if a digital signature is present
        outcome.setSignatureNeeded(hasDigitalSignature(tender));

        // a listener that will pass through most things but provide an outcome -- used when the normal flow
        // of the outcome is intercepted to do other things such as update / reversal / void, etc and we need
        // to pass on the original outcome which will be lost otherwise unless the callee does
        // something about it so we wrap the listener
        TransactionOutcomeListener finalOutcomeListener =
                new TransactionOutcomeListener(delegate, transaction, outcome);

        // if the transaction is finished, just inform delegate about generic transaction complete
        // if it is reversed, request a reversal
        // otherwise, if the transaction still has more chip processing, then tell processor to update it
        if (outcome instanceof ECLEmvCardTransactionOutcome) {
            // The order matters. Finished is checked before reversed, so an outcome that reports
            // both is completed directly and not reversed.
            ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;

            if (emvOutcome.isFinished()) {
                // complete with the same outcome
                delegate.transactionDidComplete(transaction, tender, outcome);
                return;
            }

            if (emvOutcome.isReversed()) {
                // Progress is reported before the reversal is requested, so the delegate hears
                // about the reversal before any result the processor sends back.
                delegate.transactionProgress(ECLTransactionProgress.SMARTCARD_REVERSING, transaction, tender);

                // request a reversal of the transaction
                processor.reverseEmvTransaction(transaction, tender, emvOutcome, finalOutcomeListener);
            } else {

                if (tender instanceof CardTender) {
                    CardTender cardTender = (CardTender) tender;

                    // The EMV update is skipped only when the tender requires a signature and none
                    // was sent. If no signature is required, the update still runs.
                    if (!outcome.isSignatureSent() && cardTender.isDigitalSignatureRequired()) {
                        logger.debug("outcome wanted signature but skipping");
                        delegate.transactionDidComplete(transaction, tender, outcome);
                    } else {
                        // The processor gets the wrapping listener, so its own callbacks reach the
                        // delegate and the original outcome can still be recovered.
                        processor.updateEmvTransaction(transaction, cardTender, emvOutcome, finalOutcomeListener);
                    }
                } else {
                    // A non-card tender with an unfinished, unreversed EMV outcome is only logged,
                    // and the delegate gets no completion.
                    logger.error("not card tender");
                }
            }
            // Every EMV outcome stops here, so the approval and signature checks below apply only
            // to non-EMV outcomes.
            return;
        }

        if (tender instanceof CardTender) {
            CardTender cardTender = (CardTender) tender;

            // if outcome was not approved, just inform the delegate of the completion
            if (!outcome.isApproved()) {
                logger.info("Outcome not approved");
                delegate.transactionDidComplete(transaction, tender, outcome);
                return;
            }

            // A signature error ends the flow with the outcome unchanged, and the transaction is
            // not continued.
            if (outcome.getSignatureError() != null) {
                delegate.transactionDidComplete(transaction, tender, outcome);
                return;
            }

            // if there was no digital signature received, just inform the delegate of transaction
            // complete
            if (cardTender.getDigitalSignature() == null) {
                logger.error("outcome wanted signature but skipping");
                delegate.transactionDidComplete(transaction, tender, outcome);
                return;
            }

            // if the outcome indicates that the transaction is complete already, just finish it
            if(outcome.isCompleteDuringCheckOfTransactionCompletion()) {
                delegate.transactionDidComplete(transaction, tender, outcome);
                return;
            }

            // in this case we know that we have a digital signature to check and 'continue' on
            processor.prvContinueTransaction(transaction, tender, finalOutcomeListener);
        } else {
            // Non-card tenders complete directly, whether or not the outcome was approved.
            delegate.transactionDidComplete(transaction, tender, outcome);
        }
    }

    // pass through
    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        delegate.transactionDidCancel(transaction, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> forErrors) {
        delegate.transactionDidFail(transaction, tender, forErrors);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionInfo, ECLTenderRequirementsInterface tenderInfo) {
        delegate.shouldProvideInformation(transaction, tender, transactionInfo, tenderInfo);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReaders) {
        delegate.shouldSetCardReaderToUse(transaction, tender, cardReaders);
    }

    @Override
    public void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLExtraChargeLookupOutcome extraChargeLookupInfo, ECLTransactionProcessingCallbackListener callback) {
        delegate.requireExtraChargeDecision(transaction, tender, extraChargeLookupInfo, callback);
    }

    @Override
    public void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLAVSField field, ECLTransactionProcessingCallbackListener callback) {
        delegate.requireAvsFieldInformation(transaction, tender, field, callback);
    }

    @Override
    public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo dccEligibilityInfo, ECLTransactionProcessingCallbackListener callback) {
        delegate.requireDccDecision(transaction, tender, dccEligibilityInfo, callback);
    }

    @Override
    public void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult result) {
        delegate.handleBinLookupComplete(transaction, tender, result);
    }

    @Override
    public void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        delegate.cardReaderTransactionFinalized(transaction, tender);
    }

}
