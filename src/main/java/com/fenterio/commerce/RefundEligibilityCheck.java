/*
 * Validates the search result for a linked refund's original transaction, then starts the refund.
 * The first result must be refundable and have a positive refundable amount. It must also give a
 * non-null difference when the refund amount is subtracted, and each failed check ends the
 * transaction through transactionDidFail. On success it reports the query complete, copies the
 * original application identifier and card type onto the refund and its tender, and hands off to
 * startLinkedRefundWithSearch.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class RefundEligibilityCheck extends AbstractTransactionSearchHandler {

    RefundEligibilityCheck(BaseAccount account, LinkedRefundTransaction lrt, OfflineAwareTransactionProcessor workflow, ECLTransactionProcessingListener utpl, Tender cardTender) {
        super(account, lrt, workflow, utpl, cardTender);
    }

    @Override
    public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface originalCriteria, String reference, List<ECLTransactionSearchResult> results) {

        // Only the first result is examined; the list is expected to hold at least one entry.
        ECLTransactionSearchResult result = results.get(0);

        if (!result.isRefundable()) {
            ECLCommerceError commerceError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotRefundable);
            listener.transactionDidFail(transaction, tender, Collections.singletonList(commerceError));
            return;
        }

        // If the refundable amount is missing or not above zero, the refund is rejected.
        ECLMoney refundable = result.getAmountRefundable();
        if (refundable == null || refundable.getAmount() <= 0) {
            failWithCode(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);
            return;
        }

        LinkedRefundTransaction lrt = (LinkedRefundTransaction) transaction;

        try {
            // A null difference, and an IllegalArgumentException caught below, are both reported
            // as the refund exceeding the allowed amount.
            if (null == ECLMoneyUtil.subtract(refundable, lrt.getAmount())) {
                failWithCode(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);
                return;
            }
        } catch (IllegalArgumentException ex) {
            failWithCode(ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);
            return;
        }

        listener.transactionProgress(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE, lrt, null);

        lrt.setOriginalTransactionAid(result.getIccApplicationId());
        if (tender instanceof ECLCardTenderInterface) {
            ((ECLCardTenderInterface)tender).setAllowedCardTypes(EnumSet.of(result.getCardType()));
        }

        workflow.startLinkedRefundWithSearch(context, result, lrt, tender, listener);
    }
}
