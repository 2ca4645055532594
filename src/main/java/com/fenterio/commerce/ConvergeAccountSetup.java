/*
 * Sets up a Converge merchant account. It builds an XML-over-HTTP transport for account messages
 * and, when transactions are used, a second transport for processing, together with
 * store-and-forward, transaction search, email receipts and devices. Credentials are read from the
 * account listener each time they are needed, then trimmed and partly uppercased; any missing
 * required value makes getRequestCredentials return null. Account information is fetched on a new
 * thread that allows one retrieval at a time by claiming retrievalListener, and the fetch goes
 * through AccountInformationRetriever on the primary transport. Store-and-forward state lives in
 * storeAndForwardHandler and in a lazily built wrapper that reinitializeStoreAndForward clears.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Platform;
import nornelin.provider.Settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConvergeAccountSetup extends BaseAccount<ConvergeTransactionProcessor> {

	public ConvergeAccountSetup(ECLConvergeAccountListener accountListener, ECLDispatcher dispatcher) {
		// Uses transactions by default.
		this(accountListener, dispatcher, true);
	}

	public ConvergeAccountSetup(ECLConvergeAccountListener accountListener, ECLDispatcher dispatcher, boolean usesTransactions) {
		// Uses the primary transport by default.
		this(accountListener, dispatcher, usesTransactions, true);
	}

	public ConvergeAccountSetup(ECLConvergeAccountListener accountListener, ECLDispatcher dispatcher, boolean usesTransactions, boolean usesPrimaryTransport) {
		super(accountListener, dispatcher, usesTransactions);
		// primary transport handles "primary" protocol messages over HTTP
		class PrimaryServerInfo extends ConvergeServerInfo {
			@Override
			public URL getUrl() throws MalformedURLException {
				return ServerUrls.getAccountUrl(getServerType());
			}
		}
		// This runs before either transport and the store-and-forward handler have been assigned
		// below.
		if (usesPrimaryTransport) {
			postCompleteInitialization();
		}
		ECCTransportServerInfo primaryServerInfo = new PrimaryServerInfo();
		// Without the primary transport this field is null. Account retrieval then passes null to
		// the retriever, which catches the resulting exception and reports
		// ECLMerchantRetrievalNotSent.
		primaryTransport = usesPrimaryTransport ?
				new Transport(primaryServerInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML) :
					null;
		// if transactions messages are to be sent over HTTP
		final Transport transport;
		// Store-and-forward, search, receipts and devices are created here only when transactions
		// are used. Otherwise transport stays null.
		if (usesTransactions) {
			// secondary transport handles "secondary" protocol messages over HTTP
			class SecondaryServerInfo extends ConvergeServerInfo {
				@Override
				public URL getUrl() throws MalformedURLException {
					return ServerUrls.getProcessUrl(getServerType());
				}
			}
			ECCTransportServerInfo secondaryServerInfo = new SecondaryServerInfo();
			{
				transport = new Transport(secondaryServerInfo, ECLCommerce.commerceFactories.getBase64(), OkHttpClientFactory.PayloadType.XML);
				// This needs the transport just built, and it sets storeAndForwardHandler and
				// transactionProcessor.
				setupStoreAndForward(accountListener, transport);
			}
			historian = new TransactionSearchService(transport, this);
			receiptProcessor = new EmailReceiptProcessor(callbackQueue, this, transport);
			createDevices();
			getSessionInfo();
		} else {
			transport = null;
		}

		// The final field is set once, from the local value that both branches assign.
		this.transport = transport;
	}

	@Override
	public void reinitializeStoreAndForward() {
		storeAndForwardAccount = null;
		setupStoreAndForward(accountListener, transport);

		callbackQueue.postRunnable(() -> prvRetrieveAccountInformation(this, false, getRequestCredentials()));
	}

	/**
	 * Store-and-forward is real only when the listener supplies a store-and-forward listener and
	 * the factory exists; otherwise the gate wraps a no-op. In the real case a delegating proxy
	 * comes first, because the inner processor given to the engine needs a handler before the gate
	 * around that engine exists. The proxy is pointed at the gate afterwards.
	 */
	private void setupStoreAndForward(ECLAccountListener accountListener, Transport transport) {
		HostRequestFactory hostRequestFactory = createHostRequestFactory();

        final StoreAndForwardGate storeAndForwardFilter;
        {
			final ECLStoreAndForwardListener storeAndForwardListener = accountListener.getStoreAndForwardListener();
			if (storeAndForwardListener != null) {
				final ECLStoreAndForwardFactoryInterface ecl = ECLCommerce.commerceFactories.getStoreAndForward();
				if (ecl != null) {
					// This makes the next setActive call process stored transactions even when the
					// account is not active.
					storeAndForwardStarted = true;
					final DelegatingStoreAndForward safProxy = new DelegatingStoreAndForward(commerceLogger);
					final ConvergeTransactionProcessor processor = createTransactionProcessor(this, callbackQueue, transport, null, safProxy, hostRequestFactory);
					final TransactionSearchService historian = new TransactionSearchService(transport, this);
					final TransportGatewayPinger pinger = new TransportGatewayPinger(transport);
					final ECLStoreAndForwardInterface eclGate = ecl.createStoreAndForward(new TransactionGatewayAdapter(processor, historian, pinger, this), storeAndForwardListener, CommerceLogger.getLogger(LOGGER, "csdk-saf"));
					// storeAndForwardFilter is assigned inside this expression, so the proxy and
					// the field end up with the same gate.
					safProxy.setDelegate(storeAndForwardFilter = new StoreAndForwardGate(new NullableStoreAndForwardAdapter(eclGate)));
				} else {
					commerceLogger.info("SAF: ignoring, no factory");
					storeAndForwardFilter = new StoreAndForwardGate(new NoOpStoreAndForward());
				}
			} else {
				commerceLogger.info("SAF: ignoring, no listener");
				storeAndForwardFilter = new StoreAndForwardGate(new NoOpStoreAndForward());
			}
        }
        storeAndForwardHandler = storeAndForwardFilter;

		// The main processor is rebuilt around the new gate and the card readers, whereas the
		// inner processor above gets no card readers.
		transactionProcessor = createTransactionProcessor(this, callbackQueue, transport, cardReaders, storeAndForwardHandler, hostRequestFactory);

		// Every card reader provider gets the current wrapper, and getStoreAndForward builds it
		// here if it was cleared.
		ECLStoreAndForwardAccountInterface storeAndForwardApi = getStoreAndForward();
		for (DeviceProvider<ECLCardReaderInterface> dp : cardReaders.getProviders()) {
			dp.setStoreAndForward(storeAndForwardApi);
		}
		final ECLCardReaderInterface selectedCardReader = cardReaders.getSelectedDevice();
		if (selectedCardReader != null) {
			selectedCardReader.disconnect();
		}
	}

	@Override
	public String getBmsVendorId() {
		return getConvergeListener().getVendorId(this).getData();
	}

	@Override
	protected boolean isProductionServer() {
		final ECLServerType serverType = getConvergeListener().getServerType();
		// A null server type counts as production, just as getProxyInfo treats null as PROD.
		return serverType == null || serverType == ECLServerType.PROD || serverType == ECLServerType.PROD_INTERNAL;
	}

	@Override
	protected ECLAccountInformation retrieveCachedAccountInformation() {
		// The field is read once into a local so that the null check and the call use the same
		// handler even if reinitializeStoreAndForward replaces it in between. The methods below do
		// the same.
		final StoreAndForwardGate handler = storeAndForwardHandler;
		if (handler == null) {
			return null;
		} else {
			return handler.retrieveCachedAccountInformation();
		}
	}

	@Override
	protected ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
		final StoreAndForwardGate handler = storeAndForwardHandler;
		if (handler == null) {
			return null;
		} else {
			return handler.retrieveCachedTerminalConfiguration();
		}
	}

	@Override
	protected void cacheAccountInformation(final ECLAccountInformation information) {
		final StoreAndForwardGate handler = storeAndForwardHandler;
		if (handler != null) {
			handler.cacheAccountInformation(information);
		}
	}

	@Override
	protected void setConfigurationOnCardReaders(final ECLTerminalConfiguration configuration) {
		// Here the configuration is only cached in the store-and-forward gate; nothing in this
		// method touches the readers.
		final StoreAndForwardGate handler = storeAndForwardHandler;
		if (handler != null) {
			handler.cacheTerminalConfiguration(configuration);
		}
	}

	/**
	 * Shared server details for both transports, where subclasses supply only the URL. Username
	 * and password are null, and isUsernamePasswordRequired reports false.
	 */
	abstract class ConvergeServerInfo implements ECCTransportServerInfo {
        @Override
        public ECCSensitiveDataInterface getPassword() { return passwordSecret(); }

		@Override
		public ECCSensitiveDataInterface getUsername() { return usernameSecret(); }

        @Override
        public boolean isExternal() {
            return ServerUrls.isExternalServer(getServerType());
        }

		@Override
		public ECLProxyInfo getProxyInfo() {
			final ECLServerType serverType = getServerType();
			// A null server type is treated as PROD for the bypass check, and a bypass returns no
			// proxy info.
			if ((serverType == null ? ECLServerType.PROD : serverType).shouldBypassProxy()) {
				return null;
			} else {
				return getConvergeListener().getProxyInfo();
			}
		}

		public ECCSensitiveData passwordSecret() { return  null ; }

		public ECCSensitiveData usernameSecret() { return null; }

		@Override
		public boolean isUsernamePasswordRequired () {
			return  false; // Converge does not require username/password
		}
	}

	private ECLConvergeAccountListener getConvergeListener() {
		return ((ECLConvergeAccountListener) accountListener);
	}


	private ECLServerType getServerType() {
		return getConvergeListener().getServerType();
	}

	@Override
	public List<String> getSupportedCredentialAttributes() {
		return SUPPORTED_CREDENTIAL_ATTRIBUTES;
	}

	@Override
	public void setCredential (ECLAccountCredential credential, ECLSetCredentialListener listener) {
		// Credentials cannot be set through this account because getRequestCredentials reads them
		// from the listener, so every call fails with ECLOperationNotSupported.
		listener.credentialDidFailToSet(this, new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
	}

	@Override
	protected void prvRetrieveAccountInformation(final ECLAccountInformationRetrievalListener callback, boolean smallImageNotUsed, DataDigest digestKey) {

		commerceLogger.trace("prvRetrieveAccountInformation");

		final MerchantCredentials credentials = (MerchantCredentials)digestKey;

		Thread t = new Thread(() -> {

			if (credentials == null) {
				callback.accountInformationRetrievalDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
				return;
			}
			// These values are checked again here because this method accepts any digest key, not
			// only one built by getRequestCredentials.
			if (credentials.getMerchantId() == null || credentials.getUserId() == null || credentials.getPin() == null) {
				callback.accountInformationRetrievalDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
				return;

			}
			if (credentials.getVendorId() == null || credentials.getVendorAppName() == null ||  credentials.getVendorAppVersion() == null) {
				callback.accountInformationRetrievalDidFail(this, new ECLCommerceError (ECLCommerceError.Codes.ECLAccountInvalidVendorInfo));
				return;
			}

			// only one retrieval may be in progress at a time
			final boolean busy;
			// Inside the lambda, this is the account, so the lock is the same monitor that
			// getStoreAndForward uses. Checking and claiming retrievalListener under it means two
			// threads cannot both pass.
			synchronized (this) {
				busy = retrievalListener != null;
				if (!busy) {
					retrievalListener = callback;
				}
			}
			if (busy) {

				callback.accountInformationRetrievalDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalInProgress));
				return;
			
			}

			AccountInformationRequest accountInformationRequest = new AccountInformationRequest(getTerminalConfiguration(), credentials);
			// The account itself, not callback, is the retriever's listener; callback was recorded
			// in retrievalListener above.
			new AccountInformationRetriever(accountInformationRequest, this).issue(this, primaryTransport);

		});
		t.start();

	} 

	protected static final String MERCHANT_ID  = "merchantID";
	protected static final String USER_ID  = "userID";
	protected static final String PIN  = "PIN";

	protected static final String PARTNER_APP_ID  = "partnerAppId";

	protected static final String VENDOR_ID  = "vendorID";
	protected static final String VENDOR_APP_NAME  = "vendorAppName";
	protected static final String VENDOR_APP_VERSION  = "vendorAppVersion";
	protected static final String SERVER_TYPE  = "serverType";

    /**
     * An anonymous ArrayList subclass filled by an instance initializer. It is mutable, and
     * getSupportedCredentialAttributes returns this same list to every caller.
     */
    protected static final List<String> SUPPORTED_CREDENTIAL_ATTRIBUTES = new ArrayList<String>() {
		{
			add(MERCHANT_ID);
			add(USER_ID);
			add(PIN);

			add(PARTNER_APP_ID);

			add(VENDOR_ID);
			add(VENDOR_APP_NAME);
			add(VENDOR_APP_VERSION);

			add(SERVER_TYPE);
		}
	};

	/**
	 * Returns null for a null credential or data that isNullOrEmpty rejects; otherwise it trims
	 * and, if asked, uppercases. When nothing changed, the original object is returned. Example: "
	 * ab " with uppercasing gives a new ECCSensitiveData holding "AB", while "AB" returns the same
	 * instance.
	 */
	protected ECCSensitiveData normalizeCredential(ECCSensitiveData credential, boolean toUpperCase) {
		if (credential == null) {
			return null;
		} else {
			String orig = credential.getData();
			if (ECLStringUtil.isNullOrEmpty(orig, true)) {
				return null;
			} else {
				String value = toUpperCase ? orig.trim().toUpperCase() : orig.trim();
				return value.equals(orig) ? credential : new ECCSensitiveData(value);
			}
		}
	}

	/**
	 * Merchant id, user id, pin and the three vendor values are required, and the first missing
	 * one is logged and yields null. The partner app id is optional and may be null. Vendor values
	 * and the partner app id are uppercased; the merchant values are only trimmed.
	 */
	protected MerchantCredentials getRequestCredentials() {
		// handle null, empty, whitespace
		ECLConvergeAccountListener convergeListener = getConvergeListener();

		ECCSensitiveData merchantId = normalizeCredential(convergeListener.getMerchantId(this),false);
		if (merchantId == null) {
			commerceLogger.error("getRequestCredentials invalid merchantId");
			return null;
		}

		ECCSensitiveData userId = normalizeCredential(convergeListener.getUserId(this),false);
		if (userId == null) {
			commerceLogger.error("getRequestCredentials invalid userId");
			return null;
		}

		ECCSensitiveData pin = normalizeCredential(convergeListener.getPin(this),false);
		if (pin == null) {
			commerceLogger.error("getRequestCredentials invalid pin");
			return null;
		}

		ECCSensitiveData partnerAppId = normalizeCredential (convergeListener.getPartnerAppId(this), true);  // uppercase

		// vendor info is required

		ECCSensitiveData vendorID = normalizeCredential(convergeListener.getVendorId(this),true);
		if (vendorID == null) {
			commerceLogger.error("getRequestCredentials invalid vendorId");
			return null;
		}

		ECCSensitiveData vendorAppName = normalizeCredential(convergeListener.getVendorAppName(this),true);
		if (vendorAppName == null) {
			commerceLogger.error("getRequestCredentials invalid vendorAppName");
			return null;
		}

		ECCSensitiveData vendorAppVersion = normalizeCredential ( convergeListener.getVendorAppVersion(this), true);
		if (vendorAppVersion == null) {
			commerceLogger.error("getRequestCredentials invalid vendorAppVersion");
			return null;
		}

		MerchantCredentials merchantCredentials = new MerchantCredentials(merchantId, userId, pin, partnerAppId, vendorID, vendorAppName, vendorAppVersion);

		// Without an application context, the platform is Platform.WINDOWS with version "10.0".
		merchantCredentials.setPlatform(convergeListener.getApplicationContext() != null
				? Settings.Secure.getPlatform(convergeListener.getApplicationContext().getContentResolver())
				: Platform.WINDOWS);
		merchantCredentials.setPlatformVersion(convergeListener.getApplicationContext() != null
				? Settings.Secure.getPlatformVersion(convergeListener.getApplicationContext().getContentResolver())
				: "10.0");
		merchantCredentials.setMobileId(DeviceIdProvider.getDeviceId(convergeListener.getApplicationContext()));

		return merchantCredentials;

	}

	@Override
	DataDigest defaultDigestKey() {
		return getRequestCredentials();
	}

	@Override
	boolean isConfigurationValid(ECLTerminalConfiguration cfg) {
		if (cfg == null) {
			return false;
		}
		String hash = cfg.getAllCredentialsHash();
		if (hash == null) {
			return false;
		}
		MerchantCredentials credentials = getRequestCredentials();
		return credentials != null && hash.equals(credentials.defaultDigestKey());
	}

	@Override
	protected void setActive(boolean active) {
		final StoreAndForwardGate handler = storeAndForwardHandler;
		if (handler != null) {
			handler.applyAccountInformation(accountInformation);
		}
        if (active || storeAndForwardStarted) {
            storeAndForwardStarted = false;
            if (storeAndForwardHandler != null) {
                commerceLogger.debug("process existing SAF transactions");
                storeAndForwardHandler.processOnline();
            }
        }
	}

	@Override
	public void updateKeys(ECLCardReaderInterface cardReader, String completionNotificationData) {
		// A default host request goes over transport, the transactions transport, with a
		// CardReaderKeysUpdateListener as receiver.
		final HostRequestFactory hostRequestFactory = new HostRequestFactory(this);
		AbstractTransactionRequest request = hostRequestFactory.createDefaultRequest();
		CardReaderKeysUpdateListener request_listener = new CardReaderKeysUpdateListener(updateKeysListener, cardReader);

		if (!transport.issueRequest(request, request_listener)) {
			// If we are here, The request was never issued, so we need to call
			// the callback here since there's no stack.
			if (updateKeysListener != null) {
				ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
				updateKeysListener.updateKeysFailed(error);
			}
		}
	}


	@Override
	public void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> keyTypes, ECLAccountRetrieveSessionKeysListener requestListener) {
		// Credentials are checked on the caller's thread here, unlike account retrieval. With a
		// null listener, invalid credentials are neither reported nor logged.
		final MerchantCredentials credentials = getRequestCredentials();
		if (credentials == null) {
			if (requestListener != null) {
				commerceLogger.error("retrieveAccountSessionKeys invalid credentials");
				requestListener.accountRetrieveSessionKeysDidFail(this, new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
			}
		} else {
			final SessionKeysRequest request = new SessionKeysRequest(getTerminalConfiguration(), credentials);
			// Session keys go over transport, not primaryTransport.
			new SessionKeysCallback(request, requestListener).issue(this, transport);
		}
	}

	protected HostRequestFactory createHostRequestFactory() {
		return new HostRequestFactory(this);
	}

	/**
	 * Both the inner store-and-forward processor and the main processor in setupStoreAndForward
	 * are built through this method.
	 */
	protected ConvergeTransactionProcessor createTransactionProcessor(Account account, final ECLDispatcher dispatcher, final Transport transport, final Devices<ECLCardReaderInterface> cardReaders, final StoreAndForwardWrapper storeAndForwardHandler, final HostRequestFactory hostRequestFactory) {
		return new ConvergeTransactionProcessor(account, dispatcher, transport, cardReaders, storeAndForwardHandler, hostRequestFactory);
	}

	@Override
	protected ECLPaymentGatewayType getPaymentGatewayType() {
		return ECLPaymentGatewayType.Converge;
	}

	/**
	 * Set when a real store-and-forward engine is created, and cleared by setActive once it acts
	 * on it.
	 */
	private boolean storeAndForwardStarted = false;

	@Override
	public ECLStoreAndForwardAccountInterface getStoreAndForward() {
		// Synchronized so concurrent callers share one wrapper. It is rebuilt only after
		// reinitializeStoreAndForward clears it, and built only once the handler exists: the
		// account's first callbacks can run on the dispatcher before the constructor has set it.
		synchronized (this) {
			StoreAndForwardAccount sfa = storeAndForwardAccount;
			if (sfa == null && storeAndForwardHandler != null) {
				sfa = new StoreAndForwardAccount(storeAndForwardHandler);
				storeAndForwardAccount = sfa;
			}
			return sfa;
		}
	}

	/**
	 * Replaced by setupStoreAndForward; readers copy it into a local before use.
	 */
	private StoreAndForwardGate storeAndForwardHandler;
	/**
	 * Built lazily by getStoreAndForward and cleared by reinitializeStoreAndForward.
	 */
	private StoreAndForwardAccount storeAndForwardAccount;

	/**
	 * Carries account-information requests; null when the account was built without the primary
	 * transport.
	 */
	protected final Transport primaryTransport;
	/**
	 * Carries transactions, search, receipts, key updates and session keys; null when transactions
	 * are not used.
	 */
	protected final Transport transport;

	private static final Logger LOGGER = LoggerFactory.getLogger(ConvergeAccountSetup.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(LOGGER, ConvergeAccountSetup.class.getName());

	@Override
	public ECLAccountCredential getCredential() { return null; }


}
