/*
 * Eager singleton that starts Bridge Maintenance System calls and relays their overall result to
 * the configured account listener. Each request method builds a fresh server-info object from the
 * stored account interface and listener plus a request type, then wraps it in an XML Transport. It
 * hands that Transport to a per-call receiver object, which reports back to the caller's listener.
 * The account interface and listener are set through chained setters and must be in place before
 * any request, because the server info reads the server type, credentials and proxy from them. The
 * notify methods log and do nothing when no account listener is set.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.BridgeMaintenanceSystemServerInfo.BmsRequestType;
import com.fenterio.commerce.datatype.ECLCertificateInfo;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SupportedSince(Version="5.5.0")
class BridgeMaintenanceSystemManager {

	private static final BridgeMaintenanceSystemManager INSTANCE = new BridgeMaintenanceSystemManager();
	/**
	 * Fixed bridge name for the credential check; validateBmsCredentials sends it with
	 * customerName in the request's location slot.
	 */
	private static final String validateBridgeName = "CSDK#VA#VALIDATE#VALIDATE#VALIDATE";
	private static final String customerName = "CSDK";

	private static final Logger logger = LoggerFactory.getLogger(BridgeMaintenanceSystemManager.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, BridgeMaintenanceSystemManager.class.getName());

	public static BridgeMaintenanceSystemManager getInstance() {
		return INSTANCE;
	}

	protected ECLAccountListener accountListener;
	protected ECLAccountInterface accountInterface;

	private BridgeMaintenanceSystemManager() {

	}

	/**
	 * Returns this so the setters can be chained on getInstance().
	 */
	public BridgeMaintenanceSystemManager setAccountInterface(ECLAccountInterface conf) {
		this.accountInterface = conf;
		return this;
	}

	public BridgeMaintenanceSystemManager setAccountListener(ECLAccountListener accountListener) {
		this.accountListener = accountListener;
		return this;
	}

	/**
	 * Runs the credential check as an ordinary GetUuid call with fixed names. The validation
	 * listener rides along to each result callback, so the caller can tell this reply from a
	 * getUuid reply.
	 */
	public void validateBmsCredentials(BridgeMaintenanceSystemRetrievalListener inListener,
									   ECLAccountValidationListener inValidationListener) {

		commerceLogger.info("BridgeMaintenanceSystemManager: validateBmsCredentials");

		BridgeRequest request = new BridgeRequest(validateBridgeName, customerName);
		BridgeMaintenanceSystemServerInfo serverInfo = new BridgeMaintenanceSystemServerInfo(accountInterface, accountListener, BmsRequestType.GET_UUID);

		BridgeMaintenanceSystemGetUuidRetrieval retrieval = new BridgeMaintenanceSystemGetUuidRetrieval(request, inListener, inValidationListener, serverInfo);
		retrieval.send(new Transport(serverInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML));
	}

	/**
	 * The request's customer name is always its default; only the bridge and location names come
	 * from the caller. Missing credentials fail before anything is sent.
	 */
	public void getUuid(String bridgeName, String locationName, BridgeMaintenanceSystemRetrievalListener inListener) {

		commerceLogger.info("BridgeMaintenanceSystemManager: getUuid");

		BridgeRequest request = new BridgeRequest(bridgeName, locationName);
		BridgeMaintenanceSystemServerInfo serverInfo = new BridgeMaintenanceSystemServerInfo(accountInterface, accountListener, BmsRequestType.GET_UUID);

		BridgeMaintenanceSystemGetUuidRetrieval retrieval = new BridgeMaintenanceSystemGetUuidRetrieval(request, inListener, serverInfo);
		retrieval.send(new Transport(serverInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML));
	}

	public void getActions(String uuid, BridgeMaintenanceSystemRetrievalListener listener) {

		commerceLogger.info("BridgeMaintenanceSystemManager: getActions");

		GetActionsRequest request = new GetActionsRequest(uuid);
		BridgeMaintenanceSystemServerInfo serverInfo = new BridgeMaintenanceSystemServerInfo(accountInterface, accountListener, BmsRequestType.GET_ACTIONS);

		MaintenanceActionsRequest actionsRequest = new MaintenanceActionsRequest(request, listener, serverInfo);
		actionsRequest.requestActions(new Transport(serverInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML));
	}

	public void sendActionResult(String bmsActionId, BridgeMaintenanceSystemRetrievalListener inListener, String log, ECLBmsActionResultType result) {

		commerceLogger.info("BridgeMaintenanceSystemManager: sendActionResult");

		BridgeMaintenanceSystemActionResultRequest request = new BridgeMaintenanceSystemActionResultRequest(bmsActionId, log, result);
		BridgeMaintenanceSystemActionResultRetrieval retrieval = new BridgeMaintenanceSystemActionResultRetrieval(request, inListener);
		BridgeMaintenanceSystemServerInfo serverInfo = new BridgeMaintenanceSystemServerInfo(accountInterface, accountListener, BmsRequestType.ACTION_RESULT);

		retrieval.sendRequest(new Transport(serverInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML));
	}

	public void getFile(BridgeMaintenanceSystemAction action, BridgeMaintenanceSystemRetrievalListener inListener) {

		commerceLogger.info("BridgeMaintenanceSystemManager: getFile");

		// Create a request object for get file action.
		//
		BridgeFileRequest request = new BridgeFileRequest(action);

		// Create a listener object for this request.
		//
		MaintenanceFileRetrievalListener requestListener = new MaintenanceFileRetrievalListener(request, inListener);

		// Create a server info object for this request.
		//
		BridgeMaintenanceSystemServerInfo serverInfo = new BridgeMaintenanceSystemServerInfo(accountInterface, accountListener, BmsRequestType.GET_FILE);
		// For GET_FILE the server info uses this URL as the whole request URL instead of building
		// one from the server type, so the action must carry an absolute URL.
		serverInfo.setRelativeUrl(action.getUrl());

		// Create transport out of the server info and request.
		//
		Transport transport = new Transport(
				serverInfo,
				ECLCommerce.commerceFactories.getBase64(),
				OkHttpClientFactory.RequestType.GET,
				OkHttpClientFactory.PayloadType.XML
		);

		// This is the only call here that gives the Transport an explicit GET request type; the
		// other transports use the constructor without one.
		requestListener.issueRequest(transport);
	}

	/**
	 * Forwards a required certificate update to the account listener.
	 */
	public void notifyCertificateUpdateRequired(ECLCertificateInfo certificateInfo) {
		if (accountListener == null) {
			commerceLogger.info("BridgeMaintenanceSystemManager: POS certificateUpdateRequired: Error no listener, POS must update certificates to connect over IP ");
			return;
		}
		// A null certificate info is dropped without logging, whereas a missing listener is
		// logged.
		if (certificateInfo != null) {
			commerceLogger.info("BridgeMaintenanceSystemManager: POS certificateUpdateRequired ");
			accountListener.certificateUpdateRequired(certificateInfo);
		}
	}

	public void notifyFailure(ECCError error) {
		if(accountListener != null) {
			commerceLogger.info("BridgeMaintenanceSystemManager: bridgeMaintenanceSystemFailure " + error.getSimpleDisplayString());
			// An invalid-credential error is swapped for the card-reader BMS configuration code:
			// ECLAccountInvalidCredentials becomes
			// ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials. Any other error,
			// including other ECLCommerceError codes, is passed on unchanged.
			boolean useBmsCredentialsError = (error instanceof ECLCommerceError && ((ECLCommerceError) error).getCode() == ECLCommerceError.Codes.ECLAccountInvalidCredentials);
			accountListener.bridgeMaintenanceSystemFailure(useBmsCredentialsError ? new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderBmsConfigurationUpdateFailedInvalidCredentials) : error);
		}else
			commerceLogger.info("BridgeMaintenanceSystemManager: bridgeMaintenanceSystemFailure: Error no listener  ");
	}

	/**
	 * Package-private; does nothing, without logging, when there is no listener.
	 */
	void notifySuccess() {
		if(accountListener != null)
			accountListener.bridgeMaintenanceSystemSuccess();
	}

	public boolean hasCredentials() {
		// Builds a throwaway server info with no request type, which is enough because the
		// credential check only reads the username and password from the account listener.
		return new BridgeMaintenanceSystemServerInfo(accountInterface, accountListener, null).hasCredentials();
	}
}
