/*
 * Sends one action-result request over a Transport and turns each outcome into a listener call. A
 * request that finishes without error is reported as success. Otherwise failure is reported with
 * the request's error, a not-sent code, a cancel code or the transport's reason.
 */
package com.fenterio.commerce;

public class BridgeMaintenanceSystemActionResultRetrieval extends TransportReceiverBase<TransportRequest> {
    private BridgeMaintenanceSystemActionResultRequest request;

    private BridgeMaintenanceSystemRetrievalListener listener;

    public BridgeMaintenanceSystemActionResultRetrieval(BridgeMaintenanceSystemActionResultRequest request, BridgeMaintenanceSystemRetrievalListener listener)
    {
        this.request = request;
        this.listener = listener;
    }

    public void sendRequest(Transport transport)
    {
        try {
            // A false return and any thrown exception are both reported as
            // ECLMerchantRetrievalNotSent.
            if (!transport.issueRequest(request, this)) {
                listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        } catch (Exception ex) {
            listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
        }
    }

    @Override
    public void requestDone(TransportRequest transportRequest) {
        // Success is judged only by getError being null; the reply body is not examined.
        if (transportRequest.getError() != null) {
            listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(transportRequest.getError());
        } else {
            listener.bridgeMaintenanceSystemActionResultRetrievalDidSucceed();
        }

    }

    @Override
    public void requestCancelled(TransportRequest transportRequest) {
        // A cancelled request is reported as a failure with ECLTransactionCanceled.
        listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest transportRequest, ECCError reason) {
        listener.bridgeMaintenanceSystemActionResultRetrievalDidFail(reason);
    }
}
