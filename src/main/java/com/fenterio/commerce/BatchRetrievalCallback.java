/*
 * Reports the result of a batch list request to an ECLBatchRetrievalListener, passing back the
 * search criteria given at construction with every success and failure. A successful response
 * yields the batch list and the next page token. A null response and a failed request both end in
 * batchRetrievalDidFail.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseBatchList;

import java.util.List;

class BatchRetrievalCallback implements ResponseCallback {

    private final ECLBatchRetrievalListener listener;
    private final ECLSearchCriteriaInterface searchCriteria;
    HostModuleSearchHandler helper;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleBatchList(logger, (ResponseBatchList) response);
    }

    public BatchRetrievalCallback(ECLBatchRetrievalListener listener,
                                  ECLSearchCriteriaInterface searchCriteria,
                                  HostModuleSearchHandler helper) {
        this.listener = listener;
        this.searchCriteria = searchCriteria;
        this.helper = helper;
    }

    public void handleBatchList(CommerceLogger logger, ResponseBatchList response) {
        // A null response is reported as ECLInternalServerError through the same failure callback
        // used for request errors.
        if (response == null) {
            ECLCommerceError error = new ECLCommerceError(
                    ECLCommerceError.Codes.ECLInternalServerError);
            logger.error("batch List retrieval failed, error: {}", ResponseCallback.describeError(error));
            if (listener != null) {
                listener.batchRetrievalDidFail(searchCriteria, error);
            }
            return;
        }

        logger.info("batch List retrieval complete");
        List<ECLBatchInformation> batchInfos = response.getBatchInfos();

        // call the listener with the result
        String nextPage = response.getNextPageToken();
        if (listener != null) {
            listener.batchRetrievalDidSucceed(searchCriteria, nextPage, batchInfos);
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("batch List retrieval failed, error: {}", ResponseCallback.describeError(error));
        if (listener != null) {
            listener.batchRetrievalDidFail(searchCriteria, error);
        }
    }
}
