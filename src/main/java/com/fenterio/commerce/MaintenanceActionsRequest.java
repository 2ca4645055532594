/*
 * Sends a GetActionsRequest over a Transport and reports the outcome to a
 * BridgeMaintenanceSystemRetrievalListener as either a failure with an error or a success with the
 * actions. requestActions checks credentials first, then issues the request with this object as
 * the receiver; the transport then reports back through requestDone, requestCancelled or
 * requestNotIssued. The original request object is kept in a field so that requestDone can read
 * its response, because the callback argument is used only for its error.
 */
package com.fenterio.commerce;

class MaintenanceActionsRequest extends TransportReceiverBase<TransportRequest>
{
    private GetActionsRequest _request;
    private BridgeMaintenanceSystemRetrievalListener _listener;
    private BridgeMaintenanceSystemServerInfo _credentials;
    
    public MaintenanceActionsRequest(GetActionsRequest request, BridgeMaintenanceSystemRetrievalListener listener, BridgeMaintenanceSystemServerInfo credentials)
    {
        _request = request;
        _listener = listener;
        _credentials = credentials;
    
    }
	public void requestActions(Transport transport)
    {
        if (!_credentials.hasCredentials())
        {
            _listener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
        }
        else
        {
            try
            {
                // A false return and a thrown exception are reported the same way, as
                // ECLMerchantRetrievalNotSent.
                if (!transport.issueRequest(_request, this))
                {
                    _listener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
                }
            }
            catch(Exception e)
            {
                _listener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        }
    }
    
	@Override
	public void requestDone(TransportRequest request)
    {
		if (request.getError() != null)
        {
            _listener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(request.getError());
        }
        else
        {
			// The response is read from the stored _request, not from the callback argument.
			ActionsResponse response = _request.getResponse();
			_listener.bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(response.getActions());
        }
    }
    
    @Override
	public void requestCancelled(TransportRequest request)
	{
    	_listener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }
    
    @Override
	public void requestNotIssued(TransportRequest request, ECCError error)
    {
    	_listener.bridgeMaintenanceSystemGetActionsRetrievalDidFail(error);
    }

}
