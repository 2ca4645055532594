/*
 * Delivers the host module's sub-account list to a payload listener. A non-null list, even an
 * empty one, is reported as success with the list as payload. A null list or a transport failure
 * is reported as unsuccessful with an error. Every path uses SUB_ACCOUNT_RETRIEVAL_COMPLETED as
 * the progress value, and a null listener leaves only logging.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseSubAccounts;

import java.util.List;

class SubAccountsHandler implements ResponseCallback {
    
    private final ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener;

    @Override
    public void complete(CommerceLogger logger, Object response) { 
        handleSubAccounts(logger, (ResponseSubAccounts) response);
    }
    
    public SubAccountsHandler(ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener) {
        this.listener = listener;        
    }

    public void handleSubAccounts(CommerceLogger logger, ResponseSubAccounts response) {
        List<ECLSubAccountInfo> subAccountInfoList = response.getEclSubAccountInfoList();
        if (subAccountInfoList != null) {
            logger.info("received subAccountInfoList outcome");

            if (listener != null) {
                // Success passes a null error alongside the list.
                listener.completedWithPayloadReturned(true, ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED, null, subAccountInfoList);
            }
        } else {
            logger.error("received subAccountInfoList list is null");
            if (listener != null) {
                // A null list is treated as a server-side fault and gets an internal server error
                // code.
                listener.completed(false, ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED, new ECLCommerceError(ECLCommerceError.Codes.ECLInternalServerError));
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("failed to handle subAccountInfoList, error: {}", ResponseCallback.describeError(error));
        if (listener != null) {
            listener.completed(false,ECLTransactionProgress.SUB_ACCOUNT_RETRIEVAL_COMPLETED, error);
        }
    }
}
