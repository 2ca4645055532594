/*
 * Listener that a client extends to follow a transaction as it is processed: requests for
 * information and decisions, the end result, device search, card reader finalization and BIN
 * lookup. Request methods that take an ECLTransactionProcessingCallbackListener give the app the
 * object whose matching setter carries the answer back with the same transaction and tender. Every
 * method except transactionProgress is abstract, so a subclass must implement all of them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.EnumSet;
import java.util.List;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
public abstract class ECLTransactionProcessingListener
{
   public abstract void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequirementsInterface, ECLTenderRequirementsInterface tenderRequirementsInterface);
   /**
    * Answered through callback.setAvsFieldContent for the same AVS field.
    */
   public abstract void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLAVSField avsField, ECLTransactionProcessingCallbackListener callback);
   /**
    * Answered through callback.setDccDecision, passing the same eligibility info.
    */
   public abstract void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo info, ECLTransactionProcessingCallbackListener callback);
   /**
    * Answered through callback.setTransactionPaymentAndAccountInfo with a value chosen from
    * options.
    */
   public abstract void needsPaymentAccountTypeSelection(ECLTransactionInterface transaction, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> options, ECLTransactionProcessingCallbackListener callback);
   public abstract void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors);
   /**
    * Receives an ECLTransactionOutcome; check isApproved or successful() on it to tell approval
    * apart from other results.
    */
   public abstract void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome transactionOutcome);
   public abstract void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender);
   public abstract void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypesUnderSearch);
   public abstract void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> listOfCardreadersNicknames);

   @CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
   public abstract void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender);

   public abstract void handleBinLookupComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult result);

   /**
    * Answered through callback.setExtraChargeDecision, passing the same lookup outcome.
    */
   public abstract void requireExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLExtraChargeLookupOutcome info, ECLTransactionProcessingCallbackListener callback);

   /**
    * Reports the progress of the transaction. Does nothing by default.
    *
    * @param progress
    * @param transaction
    * @param tender
    */
   public void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction, ECLTenderInterface tender)
   {

   }
}
