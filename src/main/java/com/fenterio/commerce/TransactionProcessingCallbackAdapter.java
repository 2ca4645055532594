package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;

/**
 * Adapter class that does nothing.  Used to implement anonymous callback listeners
 * that override only the methods they need.
 */
abstract class TransactionProcessingCallbackAdapter
    implements ECLTransactionProcessingCallbackListener {

  // no-op implementation with no exceptions
  @Override
  public void setAvsFieldContent(final ECLTransactionInterface transaction,
      final ECLTenderInterface tender, final ECLAVSField field,
      final String fieldContent) {
    // no-op
  }

  // no-op implementation with no exceptions
  @Override
  public void setDccDecision(final ECLTransactionInterface transaction,
      final ECLTenderInterface tender, final ECLDccEligibilityInfo eligibilityDetails,
      final ECLDccDecision decision) {
    // no-op
  }

  // no-op implementation with no exceptions
  @Override
  public void setExtraChargeDecision(final ECLTransactionInterface transaction,
      final ECLTenderInterface tender, final ECLExtraChargeLookupOutcome lookupOutcome,
      final ECLExtraChargeDecision decision) {
    // no-op
  }

  // no-op implementation with no exceptions
  @Override
  public void setTransactionPaymentAndAccountInfo(final ECLTransactionInterface transaction,
      final ECLTenderInterface tender, final ECLTransactionPaymentAndAccountType type) {
    // no-op
  }
}
