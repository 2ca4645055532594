package com.fenterio.commerce;

/**
 * Debit session key exchange request; the gateway answers with the PIN and MAC working keys.
 */
class SessionKeysRequest extends AbstractTransactionRequest {

	SessionKeysRequest(ECLTerminalConfiguration config, MerchantCredentials credentials) {
		super(config, credentials, ConvergeTransactionType.SESSION_KEYS_RETRIEVAL);
	}

	@Override
	protected ConvergeResponse createResponse() {
		return new Response();
	}

	static class Response extends ConvergeResponse {
		public String ssl_pin_key;
		public String ssl_mac_key;
	}
}
