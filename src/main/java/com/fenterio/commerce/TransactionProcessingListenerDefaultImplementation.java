/*
 * Supplies a do-nothing ECLTransactionProcessingListener in which every callback override has an
 * empty body. A subclass can override only the events it needs and inherit no-ops for the rest.
 * None of the overrides reads its arguments, and the four that receive an
 * ECLTransactionProcessingCallbackListener return without calling it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

import java.util.EnumSet;
import java.util.List;

public class TransactionProcessingListenerDefaultImplementation extends ECLTransactionProcessingListener
{
    /**
     * The finalized transaction and tender are ignored.
     */
    @Override
    public void cardReaderTransactionFinalized(ECLTransactionInterface transaction,
                                               ECLTenderInterface tender) {

    }

    /**
     * No AVS value is collected, and the handler is not called.
     */
    @Override
    public void requireAvsFieldInformation(ECLTransactionInterface transaction,
                                           ECLTenderInterface tender,
                                           ECLAVSField field,
                                           ECLTransactionProcessingCallbackListener handler)
    {

    }

    /**
     * No extra charge decision is made, and the handler is not called.
     */
    @Override
    public void requireExtraChargeDecision(ECLTransactionInterface transaction,
                                           ECLTenderInterface tender,
                                           ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
                                           ECLTransactionProcessingCallbackListener handler)
    {

    }

    /**
     * No currency conversion decision is made, and the handler is not called.
     */
    @Override
    public void requireDccDecision(ECLTransactionInterface transaction,
                                   ECLTenderInterface tender,
                                   ECLDccEligibilityInfo dccEligibilityInfo,
                                   ECLTransactionProcessingCallbackListener handler)
    {

    }

    /**
     * The outcome is discarded.
     */
    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction,
                                       ECLTenderInterface tender,
                                       ECLTransactionOutcome outcome)
    {

    }

    /**
     * The error list is discarded and nothing is logged.
     */
    @Override
    public void transactionDidFail(ECLTransactionInterface transaction,
                                   ECLTenderInterface tender,
                                   List<ECCError> errors)
    {

    }

    /**
     * Neither requirements object is filled in.
     */
    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction,
                                         ECLTenderInterface tender,
                                         ECLTransactionRequirementsInterface transactionRequirements,
                                         ECLTenderRequirementsInterface tenderRequirements) {

    }

    /**
     * The connection types being searched are ignored.
     */
    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
    }

    /**
     * No reader is chosen from the list.
     */
    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction,
                                         ECLTenderInterface tender,
                                         List<String> cardReaders)
    {

    }

    /**
     * Cancellation is not acted on.
     */
    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction,
                                     ECLTenderInterface tender)
    {

    }

    /**
     * No payment or account type is chosen from the set, and the handler is not called.
     */
    @Override
    public void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction,
                                                 ECLTenderInterface tender,
                                                 EnumSet<ECLTransactionPaymentAndAccountType> paymentAccountTypes,
                                                 ECLTransactionProcessingCallbackListener handler)
    {

    }

    /**
     * The BIN lookup result is discarded.
     */
    @Override
    public void handleBinLookupComplete(ECLTransactionInterface transaction,
                                        ECLTenderInterface tender,
                                        ECLBinLookupResult binLookupResult)
    {
        
    }

}
