/*
 * Wraps a client's ECLTransactionProcessingListener so that terminal callbacks pass through the
 * TransactionProcessor before they reach the client. transactionDidComplete, transactionDidCancel
 * and transactionDidFail each cast the transaction to Transaction, mark it completed and call
 * processor.useDefaultFlow, then forward the call. Every other callback is forwarded unchanged.
 * getCardReaderAttributes delegates only when the wrapped listener also implements
 * CardReaderAttributesProvider.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

/**
 * Class responsible for decorating listeners which ensures that Transaction object states get propagated properly and transaction
 * processing is finalized in a consistent manner - either a transaction ends with transactionDidComplete/transactionDidCancel or
 * transactionDidFail calls - plus this is accompanied with a complete transaction cleanup.
 */
class ListenerDelegate extends ECLTransactionProcessingListener implements CardReaderAttributesProvider {

    /**
     * Only needsPaymentAccountTypeSelection tolerates a null listener; every other forwarding
     * method dereferences it directly.
     */
    private ECLTransactionProcessingListener listener;
    /**
     * Receives each finished transaction through useDefaultFlow before the client is told.
     */
    private TransactionProcessor processor;

    ListenerDelegate(ECLTransactionProcessingListener listener, TransactionProcessor processor) {
        this.listener = listener;
        this.processor = processor;
    }

    ECLTransactionProcessingListener getListener() {
        return listener;
    }

    /**
     * The state is set before useDefaultFlow runs, so the processor already sees a completed
     * transaction; cancel and fail pass a null outcome.
     */
    private void finishTransaction(Transaction t, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        t.setStateToCompleted();
        processor.useDefaultFlow(t, tender, outcome);
    }

    @Override
    public void needsPaymentAccountTypeSelection(ECLTransactionInterface t, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> choices, ECLTransactionProcessingCallbackListener callback) {
        // With no listener the selection request is dropped, and the callback is never invoked
        // from here.
        if (listener != null) {
            listener.needsPaymentAccountTypeSelection(t, tender, choices, callback);
        }
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
        listener.uponSearchingDevices(connectionTypes);
    }

    @Override
    public void transactionDidComplete(ECLTransactionInterface t, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // The cast requires the transaction to be a Transaction; any other ECLTransactionInterface
        // throws ClassCastException before the client hears anything.
        finishTransaction((Transaction) t, tender, outcome);
        // The client is called after cleanup, so by the time it learns of completion the
        // transaction is already in its completed state.
        listener.transactionDidComplete(t, tender, outcome);
    }

    @Override
    public void transactionDidCancel(ECLTransactionInterface t, ECLTenderInterface tender) {
        finishTransaction((Transaction) t, tender, null);
        listener.transactionDidCancel(t, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface t, ECLTenderInterface tender, List<ECCError> errors) {
        finishTransaction((Transaction) t, tender, null);
        listener.transactionDidFail(t, tender, errors);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequirements, ECLTenderRequirementsInterface tenderRequirements) {
        listener.shouldProvideInformation(transaction, tender, transactionRequirements, tenderRequirements);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReaders) {
        listener.shouldSetCardReaderToUse(transaction, tender, cardReaders);
    }

    @Override
    public void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLExtraChargeLookupOutcome component, ECLTransactionProcessingCallbackListener inputListener) {
        listener.requireExtraChargeDecision(transaction, tender, component, inputListener);
    }

    @Override
    public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface t, ECLTenderInterface tender) {
        listener.transactionProgress(progress, t, tender);
    }

    /**
     * Reader finalization is only forwarded and does not run finishTransaction, so the transaction
     * stays open until one of the three terminal callbacks.
     */
    @Override
    public void cardReaderTransactionFinalized(ECLTransactionInterface t, ECLTenderInterface tender) {
        listener.cardReaderTransactionFinalized(t, tender);
    }

    @Override
    public void requireAvsFieldInformation(ECLTransactionInterface t, ECLTenderInterface tender,
            ECLAVSField field, ECLTransactionProcessingCallbackListener callback) {
        listener.requireAvsFieldInformation(t, tender, field, callback);
    }

    @Override
    public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
            ECLDccEligibilityInfo eligibilityInfo, ECLTransactionProcessingCallbackListener callback) {
        listener.requireDccDecision(transaction, tender, eligibilityInfo, callback);
    }

    @Override
    public void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult result) {
        listener.handleBinLookupComplete(transaction, tender, result);
    }

    @Override
    public ECLCardReaderAttributes getCardReaderAttributes() {
        // instanceof is false for null, so a missing listener, or one that does not provide
        // attributes, yields null.
        if(listener instanceof CardReaderAttributesProvider) {
        		return ((CardReaderAttributesProvider)listener).getCardReaderAttributes();
        }
        return null;
    }
}
