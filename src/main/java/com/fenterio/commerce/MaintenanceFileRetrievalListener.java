/*
 * Adapts the transport's callbacks for one maintenance-file request into success or failure calls
 * on a bridge retrieval listener. issueRequest hands the stored request to the transport with this
 * object as its receiver, and the transport then calls requestDone, requestCancelled or
 * requestNotIssued. Each of these casts the request to BridgeFileRequest and forwards it to the
 * matching on- method. Every path, including a refused or throwing issue, ends in one listener
 * call.
 */
package com.fenterio.commerce;

class MaintenanceFileRetrievalListener extends TransportReceiverBase
{
    private BridgeFileRequest request;
    private BridgeMaintenanceSystemRetrievalListener listener;

    /**
     * The cast assumes the transport hands back the BridgeFileRequest given in issueRequest; any
     * other request type throws ClassCastException here.
     */
    @Override
    public void requestCancelled(TransportRequest request)
    {
        onCancelled((BridgeFileRequest)request);
    }

    @Override
    public void requestDone(TransportRequest request)
    {
        onDone((BridgeFileRequest)request);
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError error)
    {
        onNotIssued((BridgeFileRequest)request, error);
    }


    public MaintenanceFileRetrievalListener(BridgeFileRequest request,
                                            BridgeMaintenanceSystemRetrievalListener listener)
    {
        this.request = request;
        this.listener = listener;
    }

    public void issueRequest(Transport transport)
    {
        try
        {
            // A false return and any thrown exception are both reported as
            // ECLMerchantRetrievalNotSent, so the listener still hears about a request that never
            // went out.
            if (!transport.issueRequest(this.request, this))
            {
                this.listener.bridgeMaintenanceSystemGetFileRetrievalDidFail(this.request.getAction(),
                                                                             new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        }
        catch (Exception ignored)
        {
            this.listener.bridgeMaintenanceSystemGetFileRetrievalDidFail(this.request.getAction(),
                                                                         new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
        }
    }

    public void onDone(BridgeFileRequest request)
    {
        // A request error takes priority over the response, and the response is read only when no
        // error is set.
        if (request.getError() != null)
        {
            this.listener.bridgeMaintenanceSystemGetFileRetrievalDidFail(this.request.getAction(),
                                                                         request.getError());

            return;
        }

        MaintenanceFileRetrievalResponse response = request.getResponse();
        this.listener.bridgeMaintenanceSystemGetFileRetrievalDidSucceed(request.getAction(),
                                                                        response.getFileContents());
    }

    public void onCancelled(BridgeFileRequest request)
    {
        this.listener.bridgeMaintenanceSystemGetFileRetrievalDidFail(request.getAction(),
                                                                     new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled) );
    }

    public void onNotIssued(BridgeFileRequest request, ECCError error)
    {
        this.listener.bridgeMaintenanceSystemGetFileRetrievalDidFail( request.getAction(), error );
    }

}
