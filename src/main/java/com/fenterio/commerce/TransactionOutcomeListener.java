/*
 * Forwards every listener callback to a wrapped listener unchanged, while remembering one
 * transaction and its outcome so that code holding this object as a TransactionOutcomeMapper can
 * recover that outcome later. The outcome given to the constructor stays stored even after
 * transactionDidComplete runs, because that callback forwards its own outcome without saving it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

class TransactionOutcomeListener extends ECLTransactionProcessingListener
        implements TransactionOutcomeMapper {
    private ECLTransactionProcessingListener delegate;
    /**
     * Package-visible like outcome, so code in the same package can read or replace the stored
     * pair directly.
     */
    ECLTransactionInterface outcomeTransaction;
    ECLTransactionOutcome outcome;

    TransactionOutcomeListener(
            ECLTransactionProcessingListener delegate,
            ECLTransactionInterface outcomeTransaction,
            ECLTransactionOutcome outcome) {
        // Must not be null; every callback dereferences it.
        this.delegate = delegate;
        this.outcomeTransaction = outcomeTransaction;
        this.outcome = outcome;
    }

    @Override
    public ECLTransactionOutcome toOutcome(ECLTransactionInterface outcomeTransaction) {
        // Compares by identity, not equals: only the exact instance given to the constructor
        // matches. An equal but distinct object yields null, and a null argument matches only when
        // the stored transaction is also null.
        if (outcomeTransaction == this.outcomeTransaction) {
            return outcome;
        }
        return null;
    }

    // pass through
    @Override
    public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> availableSelections, ECLTransactionProcessingCallbackListener callback) {
        // Pass-through section: each override hands its arguments to the delegate untouched and
        // adds no behaviour of its own.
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

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // Forwards the outcome received here, not the stored one, so toOutcome keeps returning the
        // constructor's outcome afterwards.
        delegate.transactionDidComplete(transaction, tender, outcome);
    }

}
