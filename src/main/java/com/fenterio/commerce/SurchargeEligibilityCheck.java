/*
 * Handles pre-auth increments and completions that may owe a credit surcharge carried over from
 * the original pre-auth. startSurchargeLookup decides whether to search for the original
 * transaction, and a false return means no search was started. When the search succeeds,
 * transactionSearchDidSucceed either fails the transaction, starts it directly, or runs a
 * credit-surcharge card eligibility lookup. That lookup stores its result as extra-charge info
 * before the transaction starts. Every start goes through runInBackground on a new thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class SurchargeEligibilityCheck extends AbstractTransactionSearchHandler {

    SurchargeEligibilityCheck (BaseAccount account, Transaction transaction, OfflineAwareTransactionProcessor workflow, ECLTransactionProcessingListener listener, Tender tender) {
        super(account, transaction, workflow, listener, tender);
    }

    public boolean startSurchargeLookup() {
        boolean isPreAuthBased = this.transaction.getType() == ECLTransactionType.PRE_AUTH_INCREMENT || this.transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE;
        String originalTxnID = this.transaction.getOriginalTransactionIdentifier();
        // Other transaction types, a blank original identifier or the bypass flag skip the search
        // entirely.
        if (!isPreAuthBased || ECLStringUtil.isNullOrEmpty(originalTxnID, true) || this.transaction.getBypassCreditSurcharge()) {
            return false;
        } else {
            if (this.transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE) {
                PreAuthCompletionTransaction transaction = (PreAuthCompletionTransaction)this.transaction;
                // A completion with no amount, no gratuity and no tax holding money has nothing to
                // surcharge; for example, a tax list whose entries all have null money counts as
                // empty.
                if (transaction.getAmount() == null && transaction.getGratuityAmount() == null &&
                    (transaction.getTaxes() == null || !transaction.getTaxes().stream().anyMatch(t -> t.getMoney() != null ))) {
                    // Even though this is marked as a pre-auth completion, there isn't any surcharge to consider.
                    return false;
                }
            }
            // Returning true tells the caller that the search is in flight and that the
            // transaction will be started, or failed, from the search callback.
            lookupTransaction(this.context, originalTxnID);
            return true;
        }
    }

    @Override
    public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface originalCriteria, String reference, List<ECLTransactionSearchResult> results) {
        ECLTransactionSearchResult result = null;

        // A search that finds nothing fails the transaction with a bad-request error.
        if (results == null || results.size() == 0) {
            failWithCode(ECLCommerceError.Codes.ECLTransactionRequestBad);
            return;
        } else {
           result = results.get(0);
        }

        // No surcharge on the original, or a non-card tender, means no eligibility lookup is
        // needed.
        if (result.getTotalSurchargeAmount() == null || !tender.isCard()) {
            runInBackground();
            return;
        }

        // The original must be an approved pre-auth that is not itself a pre-auth update.
        if (!ECLTransactionType.isPreAuthBased(result.getType())
                        || ECLTransactionType.isPreAuthUpdate(result.getType())
                        || !ECLTransactionAuthorizationResult.isApproved(result.getAuthorizationResult())) {

            failWithCode(ECLCommerceError.Codes.ECLTransactionUnsupportedTransactionType);
            return;
        }

    	listener.transactionProgress(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE, transaction, null);
    	try {
            CardEligibilityListener cel = new CardEligibilityListener() {

                @Override
                public void onEligibility(ECLCardEligibilityInfo info) {
                    listener.transactionProgress(ECLTransactionProgress.CARD_ELIGIBILITY_LOOKUP_COMPLETED, transaction, tender);
                    // The lookup's extra-charge data is wrapped in a new ECLExtraChargeInfo before
                    // the transaction starts, so startTransaction sees it.
                    transaction.setExtraChargeInfo(new ECLExtraChargeInfo(info.getExtraChargeInfo()));
                    runInBackground();
                }

                @Override
                public void onError(ECCError eclError) {
                     // A lookup error fails the transaction with that single error and never
                     // starts it.
                     listener.transactionDidFail(transaction, tender, Collections.singletonList(eclError));
                }
            };

            workflow.performCardLookupAbstract(transaction, (CardTender) tender, listener, null, result, EnumSet.of(ECLCardEligibilityLookupType.CREDIT_SURCHARGE), cel);

        } catch (Exception e) {
        		workflow.handleException(e, transaction, tender, listener);
        }
    }

    private void runInBackground() {
        // Starting on a separate thread keeps startTransaction off the thread that delivered the
        // search or lookup callback.
        new Thread( () -> {
        		workflow.startTransaction(context, transaction, tender, listener);
        }).start();
    }
}
