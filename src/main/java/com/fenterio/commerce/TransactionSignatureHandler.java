/*
 * Attaches a fetched signature to an existing search result and reports that result as a one-item
 * search success. The signature data is decoded to a bitmap through the shared factory and stored,
 * with its format, on the searchResult given at construction. Missing data leaves the result
 * untouched but success is still reported. A host failure goes to transactionSearchDidFail with
 * the same criteria.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSignature;

import nornelin.graphics.Bitmap;

import java.util.Collections;

class TransactionSignatureHandler implements ResponseCallback {

    private final ECLTransactionSearchListener searchListener;
    ECLTransactionSearchCriteriaInterface searchCriteria;
    HostModuleSearchHandler searchContext;
    ECLTransactionSearchResult searchResult;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleSignature(logger, (ResponseTransactionSignature) response);
    }

    public TransactionSignatureHandler(ECLTransactionSearchListener searchListener, ECLTransactionSearchCriteriaInterface searchCriteria, HostModuleSearchHandler searchContext, ECLTransactionSearchResult searchResult) {
        this.searchListener = searchListener;
        this.searchCriteria = searchCriteria;
        this.searchContext = searchContext;
        this.searchResult = searchResult;
    }

    public void handleSignature(CommerceLogger logger, ResponseTransactionSignature response) {
        logger.info("transaction signature complete");
        ECLSignatureData eclSignatureData = response.getEclSignatureData();
        if (eclSignatureData != null && eclSignatureData.getData() != null) {
            // If bitmap creation fails the signature is set to null, while the format is still
            // recorded on the next line.
            searchResult.setSignature(toBitmap(logger, eclSignatureData.getData()));
            searchResult.setSignatureFormat(eclSignatureData.getFormat());
        } else {
            logger.info("transaction signature complete but signature is null");
        }

        // The next-page token is null because this reply covers one known result.
        if (searchListener != null)
            searchListener.transactionSearchDidSucceed(searchCriteria, null, Collections.singletonList(searchResult));
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("transaction signature failed, error: {}", ResponseCallback.describeError(error));
        if (searchListener != null)
            searchListener.transactionSearchDidFail(searchCriteria, error);
    }

    private Bitmap toBitmap(CommerceLogger logger, String signed) {
        try {
            // Exceptions are logged and yield null.
            return ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(signed);
        } catch (Exception e) {
            logger.error("createBitmap exception: {}", e.getMessage());
        }
        return null;
    }
}
