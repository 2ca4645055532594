/*
 * Sends a session key request over a transport and turns its outcome into one call on the optional
 * listener. issue must run first, because it stores the account that every later callback passes
 * back. Every failure path, cancellation included, goes through requestNotIssued.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.ArrayList;
import java.util.List;

/**
 * One-shot receiver for a session key exchange: reports the keys the gateway sent, or the failure,
 * to the listener when there is one.
 */
class SessionKeysCallback extends TransportReceiverBase<SessionKeysRequest> {

	private final SessionKeysRequest request;
	private final ECLAccountRetrieveSessionKeysListener listener;
	private ECLAccountInterface account;

	SessionKeysCallback(SessionKeysRequest request, ECLAccountRetrieveSessionKeysListener listener) {
		this.request = request;
		this.listener = listener;
	}

	void issue(ECLAccountInterface account, Transport transport) {
		this.account = account;
		try {
			// A false return or any exception while issuing is reported as
			// ECLTransactionRequestBad, through the same path as a transport failure.
			if (!transport.issueRequest(request, this)) {
				requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
			}
		} catch (Exception e) {
			requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
		}
	}

	@Override
	public void requestDone(SessionKeysRequest request) {
		// A request that carries an error is reported as failed before its response is read, so
		// the cast below runs only for requests without an error.
		if (request.getError() != null) {
			requestNotIssued(request, request.getError());
			return;
		}
		SessionKeysRequest.Response response = (SessionKeysRequest.Response) request.getResponse();
		// Only the keys the gateway returned are added, PIN before MAC. The list may hold two
		// keys, one or none, and an empty list is still reported as success.
		List<ECLSessionKey> keys = new ArrayList<>();
		if (response.ssl_pin_key != null) {
			keys.add(new ECLSessionKey(ECLSessionKeyType.CANADA_PIN, new ECCSensitiveData(response.ssl_pin_key)));
		}
		if (response.ssl_mac_key != null) {
			keys.add(new ECLSessionKey(ECLSessionKeyType.CANADA_MAC, new ECCSensitiveData(response.ssl_mac_key)));
		}
		if (listener != null) {
			listener.accountRetrieveSessionKeysDidSucceed(account, keys);
		}
	}

	@Override
	public void requestCancelled(SessionKeysRequest request) {
		// Cancellation is reported as a failure with ECLTransactionCanceled.
		requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
	}

	@Override
	public void requestNotIssued(SessionKeysRequest request, ECCError error) {
		if (listener != null) {
			listener.accountRetrieveSessionKeysDidFail(account, error);
		}
	}
}
