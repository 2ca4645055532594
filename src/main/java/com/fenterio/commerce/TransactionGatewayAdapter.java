/*
 * Bridges gateway-adapter requests to the transaction processor, the transaction historian and the
 * gateway pinger, and relays their results to the callback supplied with each request. Processing
 * and negation share one in-flight slot: startTransaction records the transaction, the caller's
 * callback is stored, and the processor is called with this adapter as its listener. Processor
 * events are matched to the stored transaction by reference; the callback is taken, state is
 * reset, and only then is the callback notified. Searches use a separate single slot. When the
 * processor asks for more information, zero amounts are filled in and processing continues or is
 * cancelled.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Adapts the calls from ECLGatewayAdapterInterface to TransactionProcessor.
// Adapts the calls from ECLTransactionProcessingListener to ECLGatewayTransactionCallback and ECLGatewayNegateCallback.
class TransactionGatewayAdapter extends ECLTransactionProcessingListener implements ECLGatewayAdapterInterface, ECLTransactionSearchListener, CardReaderAttributesProvider {
	static private final Logger logger = LoggerFactory.getLogger(TransactionGatewayAdapter.class);
	static private final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionGatewayAdapter.class.getName());

	/**
	 * The in-flight transaction; null means the adapter is idle, and processor events are matched
	 * against it by reference.
	 */
	private ECLTransactionInterface             transaction;
	/**
	 * The original transaction handed to negateTransaction, reported back in negateDone in place
	 * of the void or refund actually processed.
	 */
	private ECLTransactionInterface             negateTransaction;
	private ECLTenderInterface                  tender;
	private ECLCardReaderAttributes             cardReaderAttributes;
	private ECLGatewayTransactionCallback       transactionCallback;
	private ECLGatewayNegateCallback            negateCallback;
	/**
	 * Search has its own slot, which reset does not touch, so one search can run alongside a
	 * transaction but a second search is refused.
	 */
	private ECLGatewaySearchCallback            searchCallback;
	private final TransactionProcessor 			transactionProcessor;
	private final TransactionHistorianBase      transactionSearcher;
	private final GatewayPinger                 gatewayPinger;
	/**
	 * Held weakly so this adapter does not keep the account alive; once it is collected, new
	 * transactions get no credentials.
	 */
	private final WeakReference<Account>        accountReference;

	public TransactionGatewayAdapter(TransactionProcessor 		transactionProcessor,
									 TransactionHistorianBase	transactionSearcher,
                                     GatewayPinger              gatewayPinger,
                                     Account                    account) {
		// These checks run only when assertions are enabled; account is not checked and may be
		// null, which attachAccount tolerates.
		assert transactionSearcher != null;
		assert transactionProcessor != null;
		assert gatewayPinger != null;
		this.transactionProcessor = transactionProcessor;
        this.transactionSearcher = transactionSearcher;
        this.gatewayPinger = gatewayPinger;
        this.accountReference = new WeakReference<Account>(account);
	}

	/**
	 * Only Transaction instances receive the account's default digest key as credentials; other
	 * implementations pass through unchanged.
	 */
	private void attachAccount(final ECLTransactionInterface newTransaction) {
        if (newTransaction instanceof Transaction) {
            Transaction transaction = (Transaction)newTransaction;

            Account account = accountReference.get();
            if (account != null)
                transaction.setCredentials(account.defaultDigestKey());
        }
    }

	// ECLGatewayAdapterInterface

	@Override
	public void processTransaction(final ECLTransactionInterface newTransaction, final ECLTenderInterface newTender, final ECLCardReaderAttributes attributes, final ECLGatewayTransactionCallback callback) {
		// With no callback there is nobody to tell, so the request is logged and dropped.
		if (callback == null) {
			commerceLogger.error("no callback");
			return;
		}
		if (newTransaction == null || newTender == null) {
			callback.transactionFailed(newTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
			return;
		}
		// Only one transaction at a time: a second request while one is in flight fails with
		// ECLTransactionInProgress and leaves the first untouched.
		if (transaction == null) {
            attachAccount(newTransaction);
            startTransaction(newTransaction, newTender, attributes);
			// Stored after startTransaction because its reset clears transactionCallback, and
			// before processing starts so that an event delivered during the call still finds it.
			transactionCallback = callback;
			transactionProcessor.processTransaction(transaction, tender, this);
		} else {
			callback.transactionFailed(newTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
		}
	}

	@Override
	public void negateTransaction(final ECLTransactionSearchResult searchResult, final ECLTransactionInterface original, final ECLTenderInterface negateTender, final ECLGatewayNegateCallback callback) {
		if (callback == null) {
			commerceLogger.error("no callback");
			return;
		}
		if (original == null || searchResult == null) {
			callback.negateFailed(original, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
			return;
		}
		if (transaction == null) {
			final ECLTransactionInterface negateTxn = createNegatingTransaction(searchResult);
			if (negateTxn != null) {
				// Negations carry no card reader attributes, and the tender is passed on as given
				// without a null check.
				startTransaction(negateTxn, negateTender, null);
				// Assigned after startTransaction for the same reason as the callback: reset
				// clears both fields.
				negateTransaction = original;
				negateCallback = callback;
    				transactionProcessor.processTransaction(transaction, tender, this);
			} else {
				// A search result missing its authorized amount or identifier yields no negating
				// transaction and fails here.
				callback.negateFailed(original, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
			}
		} else {
			callback.negateFailed(original, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
		}
	}

	private ECLTransactionInterface createNegatingTransaction(final ECLTransactionSearchResult searchResult) {
		final ECLMoney total = searchResult.getAmountAuthorized();
		final String identifier = searchResult.getIdentifier();
		if (total == null || identifier == null) {
			return null;
		}
		// A result that is uncommitted or not yet settled is voided; only a committed, settled one
		// becomes a linked refund. For example, state UNCOMMITTED with isSettled true still gives
		// a void.
		if (searchResult.getState() == ECLTransactionState.UNCOMMITTED || !searchResult.isSettled()) {
			return transactionProcessor.createVoidTransactionWithTotal(total, identifier);
		}
		final ECLLinkedRefundTransactionInterface linkedRefund = transactionProcessor.createLinkedRefundTransactionWithTotal(total, identifier);
		// The original ICC application id is copied only onto the concrete
		// LinkedRefundTransaction; other implementations are returned without it.
		if (linkedRefund instanceof LinkedRefundTransaction) {
			final LinkedRefundTransaction impl = (LinkedRefundTransaction)linkedRefund;
			impl.setOriginalTransactionAid(searchResult.getIccApplicationId());
		}
		return linkedRefund;
	}

	@Override
	public void search(final ECLTransactionInterface newTransaction, final ECLTenderInterface newTender, final ECLCardReaderAttributes attributes, final ECLGatewaySearchCallback callback) {
		if (callback == null) {
			commerceLogger.error("search - no callback");
			return;
		}
		// A search already in flight makes the new one fail at once, leaving the first search's
		// callback in place.
		if (searchCallback != null) {
			callback.searchFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
			return;
		}
		if (newTransaction == null || newTender == null) {
			commerceLogger.error("search - missing transaction or tender");
			callback.searchFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
			return;
		}
		// The slot is claimed before the search starts, so a result delivered during the call
		// still finds its callback.
		searchCallback = callback;
		final ECLTransactionSearchCriteriaInterface searchCriteria = transactionSearcher.transactionSearchCriteria();
		// Only the client transaction identifier goes into the criteria; tender and attributes are
		// checked for null above but not used.
		searchCriteria.setClientTransactionIdentifier(newTransaction.getClientTransactionIdentifier());
		transactionSearcher.search(searchCriteria, this);
	}

	@Override
	public void ping(final ECLGatewayPingCallback callback) {
	    if (callback != null) {
	        // A ping error is folded into pingDone(false), so callers see only a boolean and the
	        // error itself is dropped; a null callback means no ping is sent.
	        gatewayPinger.ping(new GatewayPingerCallback() {
                @Override
                public void pingDone(boolean pingResult) {
                    callback.pingDone(pingResult);
                }

                @Override
                public void pingFailed(ECCError error) {
                    callback.pingDone(false);
                }
            });
        }
    }

	// A transaction can be authorized only if it carries a client transaction identifier.
	@Override
	public boolean canAuthorize(ECLTransactionInterface transaction_, ECLTenderInterface tender_) {
		// The tender argument is not consulted.
		return transaction_ != null &&
				!ECLStringUtil.isNullOrEmpty(transaction_.getClientTransactionIdentifier(), true);
	}

	/**
	 * Gives the attributes passed with the current processTransaction call; null when idle or
	 * during a negation.
	 */
	@Override
    public ECLCardReaderAttributes getCardReaderAttributes() {
        return cardReaderAttributes;
    }

	/**
	 * Each take method reads and clears its slot in one step, so each stored callback is handed
	 * out at most once.
	 */
	private ECLGatewaySearchCallback takeSearchCallback() {
		final ECLGatewaySearchCallback savedCallback = searchCallback;
		searchCallback = null;
		return savedCallback;
	}

	private ECLGatewayTransactionCallback takeTransactionCallback() {
		final ECLGatewayTransactionCallback savedCallback = transactionCallback;
		transactionCallback = null;
		return savedCallback;
	}

	private ECLGatewayNegateCallback takeNegateCallback() {
		final ECLGatewayNegateCallback savedCallback = negateCallback;
		negateCallback = null;
		return savedCallback;
	}

	/**
	 * Clears all per-transaction state before installing the new transaction, tender and
	 * attributes; callers set their callback afterwards.
	 */
	private void startTransaction(final ECLTransactionInterface newTransaction, final ECLTenderInterface newTender, final ECLCardReaderAttributes attributes) {
		reset();
		transaction = newTransaction;
		tender = newTender;
		cardReaderAttributes = attributes;
	}

	/**
	 * searchCallback is not cleared here, so a running search outlives transactions starting or
	 * finishing.
	 */
	private void reset() {
		transaction = null;
		negateTransaction = null;
		tender = null;
		cardReaderAttributes = null;
		transactionCallback = null;
		negateCallback = null;
	}

	/**
	 * Decides from the processed transaction's own type, matching the choice made in
	 * createNegatingTransaction: a linked refund gives REFUND, anything else VOID.
	 */
	private ECLGatewayNegateCallback.NegateType negateTypeFor(final ECLTransactionInterface potentialLinkedRefund) {
		return (potentialLinkedRefund instanceof ECLLinkedRefundTransactionInterface) ? ECLGatewayNegateCallback.NegateType.REFUND : ECLGatewayNegateCallback.NegateType.VOID;
	}

	/**
	 * Null or empty results give null, which is passed on to searchDone. For results typed SALE,
	 * VOID, VOID the second entry is returned; for SALE, SALE the first.
	 */
	private ECLTransactionSearchResult selectVoidResult(final List<ECLTransactionSearchResult> arrayOfTransactionSearchResults) {
		if (arrayOfTransactionSearchResults == null || arrayOfTransactionSearchResults.size() <= 0) {
			return null;
		}
		// Prefer the first VOID result, otherwise take the first result.
		return arrayOfTransactionSearchResults
				.stream()
				.filter(transactionSearchResult -> transactionSearchResult.getType() == ECLTransactionType.VOID)
				.findFirst()
				.orElseGet(() -> arrayOfTransactionSearchResults.get(0));
	}

	// ECLTransactionSearchListener

	@Override
	public void transactionSearchDidSucceed(final ECLTransactionSearchCriteriaInterface criteria, final String retrievalCommand, final List<ECLTransactionSearchResult> searchResults) {
		// The slot is cleared before the callback runs, so the callback may start a new search.
		final ECLGatewaySearchCallback callback = takeSearchCallback();
		if (callback != null) {
			callback.searchDone(selectVoidResult(searchResults));
		} else {
			commerceLogger.error("search succeeded - no callback");
		}
	}
	@Override
	public void transactionSearchDidFail(final ECLTransactionSearchCriteriaInterface criteria, final ECCError error) {
		final ECLGatewaySearchCallback callback = takeSearchCallback();
		if (callback != null) {
			callback.searchFailed(error);
		} else {
			commerceLogger.error("search failed - no callback");
		}
	}

	// ECLTransactionProcessingListener

	@Override
	public void transactionDidComplete(final ECLTransactionInterface transaction_, final ECLTenderInterface tender_, final ECLTransactionOutcome outcome) {
		// Events are matched by reference; those for any other transaction are only logged.
		if (transaction_ == null) {
			commerceLogger.error("transaction complete - null transaction");
		} else if (transaction_ == transaction) {
			commerceLogger.debug("transaction complete");
			// Both callbacks and the original are captured before reset clears them, and reset
			// runs before notifying so the callback can start another transaction. Normally only
			// one callback is set, since startTransaction clears the other; the transaction
			// callback is checked first.
			final ECLGatewayTransactionCallback savedCallback = takeTransactionCallback();
			final ECLGatewayNegateCallback negateCallbackRef = takeNegateCallback();
			final ECLTransactionInterface potentialLinkedRefund = negateTransaction;
			reset();
			if (savedCallback != null) {
				savedCallback.transactionDone(transaction_, outcome);
			} else if (negateCallbackRef != null) {
				negateCallbackRef.negateDone(potentialLinkedRefund, outcome, negateTypeFor(transaction_));
			} else {
				commerceLogger.error("transaction complete - no callback");
			}
		} else {
			commerceLogger.error("transaction complete - wrong transaction");
		}
	}

	@Override
	public void transactionDidCancel(final ECLTransactionInterface transaction_, final ECLTenderInterface tender_) {
		// Unlike completion there is no separate null check: a null transaction while idle matches
		// the empty field and ends in the no-callback log.
		if (transaction_ ==  transaction) {
			commerceLogger.debug("transaction cancelled");
			final ECLGatewayTransactionCallback savedCallback = takeTransactionCallback();
			final ECLGatewayNegateCallback negateCallbackRef = takeNegateCallback();
			final ECLTransactionInterface potentialLinkedRefund = negateTransaction;
			reset();
			if (savedCallback != null) {
				// Cancellation is reported as a failure with ECLTransactionCanceled to whichever
				// caller started the transaction.
				savedCallback.transactionFailed(transaction_, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
			} else if (negateCallbackRef != null) {
				negateCallbackRef.negateFailed(potentialLinkedRefund, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
			} else {
				commerceLogger.error("transaction cancelled - no callback");
			}
		} else {
			commerceLogger.error("transaction cancelled - wrong transaction");
		}
	}

	/**
	 * Exactly one error is passed through as is; a null, empty or longer list is wrapped in an
	 * ECLTransactionFailure that carries the list. For example, two errors become one wrapped
	 * error.
	 */
	private ECCError toError(final List<ECCError> errors) {
		if (errors != null && errors.size() == 1) {
			return errors.get(0);
		} else {
			return ECLCommerceError.error(ECLCommerceError.Codes.ECLTransactionFailure, errors);
		}
	}

	@Override
	public void transactionDidFail(final ECLTransactionInterface transaction_, final ECLTenderInterface tender_, final List<ECCError> errors) {
		if (transaction_ == transaction) {
			commerceLogger.debug("transaction fail");
			final ECLGatewayTransactionCallback savedCallback = takeTransactionCallback();
			final ECLGatewayNegateCallback negateCallbackRef = takeNegateCallback();
			final ECLTransactionInterface potentialLinkedRefund = negateTransaction;
			reset();
			final ECCError error = toError(errors);
			if (savedCallback != null) {
				savedCallback.transactionFailed(transaction_, error);
			} else if (negateCallbackRef != null) {
				negateCallbackRef.negateFailed(potentialLinkedRefund, error);
			} else {
				commerceLogger.error("transaction fail - no callback");
			}
		} else {
			commerceLogger.error("transaction fail - wrong transaction");
		}
	}

	/**
	 * Does nothing, and the callback listener it receives is not called.
	 */
	@Override
	public void needsPaymentAccountTypeSelection(final ECLTransactionInterface transaction_, final ECLTenderInterface tender_, final java.util.EnumSet<ECLTransactionPaymentAndAccountType> list, final ECLTransactionProcessingCallbackListener callbackListener) {
	}

    @Override
	public void shouldProvideInformation(
			ECLTransactionInterface eventTransaction,
			ECLTenderInterface eventTender, 
			ECLTransactionRequirementsInterface transactionRequirements,
			ECLTenderRequirementsInterface tenderRequirements) {
		commerceLogger.debug("shouldProvideInformation");
		boolean canContinue;

		// Transaction requirements are applied first and change the transaction even if the tender
		// check then fails; the tender is checked only when the transaction is a currency
		// transaction.
		canContinue = applyTransactionRequirements(transactionRequirements, eventTransaction);
		if (canContinue)
			canContinue = tenderRequirementsMet(tenderRequirements, eventTender);

		if (canContinue) {
			commerceLogger.debug("continue to process saf txn");

			// Both branches pass this adapter as the listener for whatever the processor reports
			// next.
			transactionProcessor.continueProcessingTransaction(eventTransaction, eventTender, this);
		} else {
			commerceLogger.debug("cannot continue to process saf txn");

			transactionProcessor.cancelTransaction(eventTransaction, eventTender, this);
		}
	}

	// Fills required discount, gratuity and tax with zero amounts and disallows partial approval.
	// Only currency transactions can be continued.
	private boolean applyTransactionRequirements(ECLTransactionRequirementsInterface requirements,
												 ECLTransactionInterface target) {
		// Zero amounts use the transaction's own currency code, and tax is recorded as
		// SALE_GENERAL. A non-currency target is left untouched and makes the caller cancel.
		if (target instanceof ECLCurrencyTransactionInterface) {
			ECLCurrencyTransactionInterface currencyTxnTarget = (ECLCurrencyTransactionInterface) target;

			if (requirements.isDiscountRequired())
				currencyTxnTarget.setDiscount(new ECLMoney(target.getCurrencyCode(), 0L));

			if (requirements.isGratuityRequired())
				currencyTxnTarget.setAppGratuity(new ECLMoney(target.getCurrencyCode(), 0L));

			if (requirements.isTaxRequired())
				currencyTxnTarget.setTax(new ECLMoney(target.getCurrencyCode(), 0L), ECLTaxType.SALE_GENERAL);

			if (requirements.requiresSpecifyingIsPartialApprovalAllowed())
				currencyTxnTarget.setIsPartialApprovalAllowed(ECLTriState.NO);

			return true;
		}

		return false;
	}

	// The tender can be continued only if no further input is required.
	private boolean tenderRequirementsMet(ECLTenderRequirementsInterface requirements,
			ECLTenderInterface tender) {
		boolean isDigitalSignatureRequired = requirements.isDigitalSignatureRequired();
		ECLSignatureVerificationRequirement requiresSignatureVerification =
			requirements.getRequiresSignatureVerification();

		// Any single requirement blocks continuing; for voice referral only REQUIRED blocks, so
		// any other value lets the tender through.
		boolean result = !requirements.isCardDataRequired() &&
			(ECLVoiceReferralRequirement.REQUIRED != requirements.getRequiresVoiceReferral()) &&
			!requirements.isEmvApplicationSelectionRequired() &&
			!requirements.isTransactionPaymentTypeSelectionRequired() &&
			!requirements.isTransactionAccountTypeSelectionRequired() &&
			!requirements.requiresCardReaderConfigurationSessionKeys() &&
			!requirements.requiresSpecifyingCardPresence() &&
			!requirements.requiresSpecifyingShopperInteractionType() &&
			!requirements.requiresCardReaderKeystoreInfoUpdate();

		return result;
	}

	/**
	 * This hook and the ones below only write a trace line; none of the callback listeners they
	 * receive is called.
	 */
	@Override
	public void shouldSetCardReaderToUse(final ECLTransactionInterface transaction,
			final ECLTenderInterface tender, final java.util.List<String> list) {
		commerceLogger.trace("shouldSetCardReaderToUse");
	}

    @Override
    public void requireExtraChargeDecision(final ECLTransactionInterface transaction,
    		final ECLTenderInterface tender, final ECLExtraChargeLookupOutcome outcome,
    		final ECLTransactionProcessingCallbackListener callbackListener) {
		commerceLogger.trace("requireExtraChargeDecision");
    }

    @Override
	public void requireAvsFieldInformation(final ECLTransactionInterface transaction,
			final ECLTenderInterface tender, final ECLAVSField avsFieldRequested,
			final ECLTransactionProcessingCallbackListener callbackListener) {
		commerceLogger.trace("requireAvsFieldInformation");
	}

	@Override
	public void uponSearchingDevices(final EnumSet<ECLConnectionType> set) {
	}

	@Override
	public void requireDccDecision(final ECLTransactionInterface transaction,
			final ECLTenderInterface tender, final ECLDccEligibilityInfo eligibilityInfo,
			final ECLTransactionProcessingCallbackListener callbackListener) {
		commerceLogger.trace("requireDccDecision");
	}

	@Override
	public void handleBinLookupComplete(final ECLTransactionInterface transaction,
			final ECLTenderInterface tender, final ECLBinLookupResult binLookupResult) {
		commerceLogger.trace("handleBinLookupComplete");
	}

	@Override
	public void cardReaderTransactionFinalized(final ECLTransactionInterface transaction,
			final ECLTenderInterface tender) {
		commerceLogger.trace("cardReaderTransactionFinalized");
	}
}
