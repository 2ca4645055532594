/*
 * Builds a terminal-setup request from the merchant credentials and keeps two digests of those
 * credentials, taken when it is built, which the retriever later copies into the server's terminal
 * configuration; its response object is the account-information response.
 */
package com.fenterio.commerce;

class AccountInformationRequest extends AbstractTransactionRequest {
	
	String allCredentialsHash;
	String accountCredentialsHash;

	public AccountInformationRequest(ECLTerminalConfiguration config, MerchantCredentials credentials) {
		super(config, credentials, ConvergeTransactionType.TERMINAL_SETUP);
		allCredentialsHash = credentials.defaultDigestKey();
		accountCredentialsHash = credentials.defaultDigest();

	}

	String getAllCredentialsHash() {
		return allCredentialsHash;
	}

	String getAccountCredentialsHash() {
		return accountCredentialsHash;
	}

	@Override
	protected ConvergeResponse createResponse() {
		ConvergeResponse accountInfoResponse = new ConvergeAccountInformationResponse();
		return accountInfoResponse; 
	}

}
