/*
 * Callback that a processing listener receives with a request, through which the app returns its
 * answer for a given transaction and tender: a payment/account type, a DCC decision, AVS field
 * content or an extra-charge decision, each matching a request method in
 * ECLTransactionProcessingListener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

/**
 * Interface to set info to transaction when perform callback
 */
public interface ECLTransactionProcessingCallbackListener
{
   void setTransactionPaymentAndAccountInfo(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionPaymentAndAccountType info);

   void setDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo info, ECLDccDecision dccDecision);

   void setAvsFieldContent(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLAVSField avsField, String content);

   public void setExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLExtraChargeLookupOutcome info, ECLExtraChargeDecision decision);



}
