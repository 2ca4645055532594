/*
 * Runs transaction history searches for an account held by weak reference. doSearch moves the work
 * onto a worker thread and first fetches account information when the account has no currency yet.
 * executeSearch then builds a search request, preferring ConvergeSearchRequestPlus loaded by
 * reflection and falling back to TransactionSearchRequest, and issues it over the transport with a
 * TransactionSearchListener. Results and failures reach the caller's listener on background
 * threads, and doCancelSearch cancels through that receiver class.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionSearchService extends TransactionHistorianBase {
	private static final Logger logger = LoggerFactory.getLogger(TransactionSearchService.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionSearchService.class.getName());

	private Transport transport;
	/**
	 * Weak, so this service alone does not keep the account reachable; once the referent is
	 * cleared, searches fail with ECLTransactionRequestBad.
	 */
	private WeakReference<ConvergeAccountSetup> bcReference;

	
	public TransactionSearchService(Transport transport, ConvergeAccountSetup bc) {
		super(bc.defaultDigest());
		this.transport = transport;
		this.bcReference = new WeakReference<ConvergeAccountSetup>(bc);
	}
	
	@Override
	public ECLTransactionSearchCriteriaInterface transactionSearchCriteria() {
		return new TransactionCriteriaDefaults();
	}

	@Override
	public void doCancelSearch() {
		// Cancellation is keyed on the receiver class used by executeSearch, so that class must
		// stay the one passed to issueRequest.
		transport.cancelRequestsForClass(TransactionSearchListener.class);
	}

	@Override
	public void doSearch(final ECLTransactionSearchCriteriaInterface criteria, final ECLTransactionSearchListener listener) {
		commerceLogger.trace("search with criteria: {}", criteria);
		
		Thread workerThread = new Thread(()
			-> {
				final MerchantCredentials merchantCredentials = getConnection();
				final ConvergeAccountSetup account = bcReference.get();
				// Both must be present; a missing account or missing credentials fails the search
				// at once with ECLTransactionRequestBad.
				if (merchantCredentials != null && account != null) {
					// check if we have the currency because we need to pass it to the server
					if (account.getCurrency() == null) {
						// retrieve account information
						account.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {

							@Override
							public void accountInformationRetrievalDidSucceed(
									ECLAccountInterface accountInterface,
									ECLAccountInformation accountInfo) {
								// Success, whether fresh or from cache, runs the search on a new
								// thread rather than on the thread delivering the callback.
								Thread thread = new Thread(
									() -> executeSearch(criteria, listener, merchantCredentials, account));
								thread.start();
							}

							@Override
							public void accountInformationRetrievalDidSucceedFromCache(
									ECLAccountInterface accountInterface,
									ECLAccountInformation accountInfo) {
								Thread thread = new Thread(
									() -> executeSearch(criteria, listener, merchantCredentials, account));
								thread.start();
							}

							@Override
							public void accountInformationRetrievalDidFail(
									ECLAccountInterface accountInterface, ECCError error) {
								// The retrieval error is wrapped as ECLAccountFailedToInitialize,
								// and no search is issued.
								ECLCommerceError commerceError = ECLCommerceError.error(ECLCommerceError.Codes.ECLAccountFailedToInitialize,
									error);
								listener.transactionSearchDidFail(criteria, commerceError);
							}
						});

					} else {
						executeSearch(criteria, listener, merchantCredentials, account);
					}
				} else {
					listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
				}
			}
		);
		workerThread.start();
	}

	final void executeSearch(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener,
			MerchantCredentials merchantCredentials, ConvergeAccountSetup account) {
		try {
			// try the extended search first
			TransactionSearchRequest search = createSearchRequest(criteria, merchantCredentials, account);

			// if null then fall back to regular search request
			if (search == null) {
				// Reached when ConvergeSearchRequestPlus is absent or cannot be built with the
				// expected constructor.
				search = new TransactionSearchRequest(
						account.getTerminalConfiguration(),
						merchantCredentials,
						criteria,
						account.getCurrency());
			}

			final TransactionSearchListener receiver = new TransactionSearchListener(
					listener,
					criteria,
					createResultUpdater());

			// A false return means the transport did not accept the request, which is reported as
			// ECLTransactionRequestBad; later outcomes come through the receiver.
			boolean success = transport.issueRequest(search, receiver);

			if (!success) {
				listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
			}

		} catch (Exception ex) {
			// Any exception while building or issuing the request becomes
			// ECLTransactionSearchFailure instead of escaping the worker thread.
			listener.transactionSearchDidFail(
					criteria,
					new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
		}
	}

	private MerchantCredentials getConnection() {
		ConvergeAccountSetup bc = bcReference.get();
		if (bc == null) {
			return null;
		}

		return bc.getRequestCredentials();
	}

	private TransactionSearchRequest createSearchRequest(
			ECLTransactionSearchCriteriaInterface criteria,
			MerchantCredentials merchantCredentials,
			ConvergeAccountSetup account) {

		try {
			// Loads the class without initializing it. If the class is missing or lacks a
			// constructor taking terminal configuration, credentials, criteria and currency, the
			// exception path returns null and the plain request is used.
			Class cls = Class.forName(
				"com.fenterio.commerce.ConvergeSearchRequestPlus",
				false,
				getClass().getClassLoader());

			if (cls != null) {
				Constructor<TransactionSearchRequest> con =
						(Constructor<TransactionSearchRequest>) cls.getDeclaredConstructor(
									ECLTerminalConfiguration.class,
									MerchantCredentials.class,
									ECLTransactionSearchCriteriaInterface.class,
									ECLCurrencyCode.class);

				return con.newInstance(
						account.getTerminalConfiguration(),
						merchantCredentials,
						criteria,
						account.getCurrency());
			}
		}
		catch (Exception ex) {
			return null;
		}

		return null;
	}

	private ECLTransactionResultUpdater createResultUpdater() {
		// When service fees are allowed but not refunded, refund results get their
		// service fee information reset.
		ConvergeAccountSetup account = bcReference.get();
		if(account != null)
		{
			ECLTerminalConfiguration termConfig = account.getTerminalConfiguration();
			if (termConfig != null) {
				ECLServiceFeePreference feePreference = termConfig.getServiceFeePreference();
				if (feePreference != null && feePreference.isServiceFeeAllowed() && !feePreference.isRefundAllowed()) {
					return new ECLTransactionResultUpdaterDefaultImpl() {
						@Override
						public void updateSearchResult(ECLTransactionSearchResult result) {
							// Only REFUND results are changed; a sale result, for example, passes
							// through with its service fee data intact.
							if (result.getType() == ECLTransactionType.REFUND) {
								result.resetServiceFeeTransaction();
							}
						}
					};
				}
			}
		}
		// Null is returned when the account, terminal configuration or fee preference is missing
		// or the preference does not match, and TransactionSearchListener receives that null as
		// given.
		return null;
	}
}
