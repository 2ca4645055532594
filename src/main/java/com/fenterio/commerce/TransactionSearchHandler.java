/*
 * Passes a page of transaction search results to the search listener. When the page holds exactly
 * one transaction, its signature string is first turned into a bitmap. The next-page token and
 * list are forwarded unchanged, and a host failure is reported with the original search criteria.
 * Bitmaps come from the shared factory in ECLCommerce.commerceFactories.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSearch;

import nornelin.graphics.Bitmap;

import java.util.List;

class TransactionSearchHandler implements ResponseCallback {

    private final ECLTransactionSearchListener searchListener;
    ECLTransactionSearchCriteriaInterface searchCriteria;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleSearch(logger, (ResponseTransactionSearch) response);
    }

    public TransactionSearchHandler(ECLTransactionSearchListener searchListener, ECLTransactionSearchCriteriaInterface searchCriteria) {
        this.searchListener = searchListener;
        this.searchCriteria = searchCriteria;
    }

    public void handleSearch(CommerceLogger logger, ResponseTransactionSearch response) {
        logger.info("transaction search complete");
        String nextPageToken = response.getNextPageToken();
        List<ECLTransactionSearchResult> transactions = response.getTransactions();
        // Only a single-result page gets its signature decoded; with zero or several results the
        // signatures stay as strings.
        if (transactions != null &&
                transactions.size() == 1) {
            ECLTransactionSearchResult transaction = transactions.get(0);
            if (transaction != null &&
                    !ECLStringUtil.isNullOrEmpty(transaction.getSignatureString(), true)) {
                transaction.setSignature(toBitmap(logger, transaction.getSignatureString()));
            }
        }

        // Success is reported even when the transaction list is null.
        if (searchListener != null)
            searchListener.transactionSearchDidSucceed(searchCriteria, nextPageToken, transactions);
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("transaction search failed, error: {}", ResponseCallback.describeError(error));
        if (searchListener != null)
            searchListener.transactionSearchDidFail(searchCriteria, error);
    }

    private Bitmap toBitmap(CommerceLogger logger, String signed) {
        try {
            // Any exception from the factory is logged and turned into a null bitmap, so a bad
            // signature never blocks the search result.
            return ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(signed);
        } catch (Exception e) {
            logger.error("createBitmap exception: {}", e.getMessage());
        }
        return null;
    }
}
