/*
 * Sends one GetUuid bridge request over a Transport and reports the outcome to a retrieval
 * listener. The optional validation listener is passed along on every callback, so the receiver
 * can tell a credential check from a plain UUID lookup. send checks credentials first, then issues
 * the request with this object as receiver. The transport later calls requestDone,
 * requestCancelled or requestNotIssued, and each of these ends in exactly one listener call.
 */
package com.fenterio.commerce;

class BridgeMaintenanceSystemGetUuidRetrieval extends TransportReceiverBase<TransportRequest> {
	private BridgeRequest request;
	private BridgeMaintenanceSystemRetrievalListener listener;
	private ECLAccountValidationListener validationListener = null;
	private BridgeMaintenanceSystemServerInfo serverInfo;
	
	/**
	 * Used for plain UUID lookups; the validation listener stays null and every callback receives
	 * null for it.
	 */
	public BridgeMaintenanceSystemGetUuidRetrieval(BridgeRequest inRequest, BridgeMaintenanceSystemRetrievalListener inListener, BridgeMaintenanceSystemServerInfo inServerInfo) {
		request = inRequest;
		listener = inListener;
		this.validationListener = null;
		serverInfo = inServerInfo;
	}
	
	public BridgeMaintenanceSystemGetUuidRetrieval(BridgeRequest inRequest, BridgeMaintenanceSystemRetrievalListener inListener, ECLAccountValidationListener inValidationListener, BridgeMaintenanceSystemServerInfo inServerInfo) {
		request = inRequest;
		listener = inListener;
		this.validationListener = inValidationListener;
		serverInfo = inServerInfo;
	}
	
	public void send(Transport transport) {
        // The server info's check requires both username and password to be non-null and
        // non-empty; otherwise nothing is sent and the failure is reported at once.
        if (!serverInfo.hasCredentials()) {
			listener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials), validationListener);
			return;
        }
        
        try {
	        // A false return and any thrown exception are reported the same way, as
	        // ECLMerchantRetrievalNotSent.
	        if (transport.issueRequest(request, this) == false) {
				listener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent), validationListener);
	        }
        } catch(Exception e) {
        	listener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent), validationListener);
        }
	}
	
	//////////////////////////////////////////////////////////////////
	// Receiver Overrides
	//////////////////////////////////////////////////////////////////

	@Override
	public void requestDone(TransportRequest inRequest) {
		if (inRequest.getError() != null) {
			listener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(inRequest.getError(), validationListener);
		} else {
			// The UUID is the BridgeID field of the response the request built while parsing.
			BridgeResponse inResponse = request.getResponse();
			
			listener.bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(inResponse.getUuid(), validationListener);
		}
	}

	@Override
	public void requestCancelled(TransportRequest inRequest) {
		listener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled), validationListener);
	}

	@Override
	public void requestNotIssued(TransportRequest inRequest, ECCError inError) {
		listener.bridgeMaintenanceSystemGetUuidRetrievalDidFail(inError, validationListener);
	}
}
