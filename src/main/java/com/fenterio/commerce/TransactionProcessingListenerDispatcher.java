/*
 * Wraps an application ECLTransactionProcessingListener and hands each overridden callback to the
 * dispatcher's postRunnable instead of calling the listener directly. Most callbacks log their
 * arguments on the calling thread before posting. Arguments are captured unchanged in the posted
 * lambdas, except in transactionDidFail, where invalid-card-number errors for token-backed card
 * tenders are first rewritten as invalid-token errors. Card reader attribute requests go to the
 * wrapped listener only when it can supply them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionProcessingListenerDispatcher
	extends ECLTransactionProcessingListener
	implements CardReaderAttributesProvider
{
	private static final Logger logger = LoggerFactory.getLogger(TransactionProcessingListenerDispatcher.class);
	protected static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, TransactionProcessingListenerDispatcher.class.getName());

	/**
	 * The wrapped listener that finally receives the events; it is only called inside runnables
	 * posted to the dispatcher.
	 */
	private final ECLTransactionProcessingListener listener;
	private final ECLDispatcher dispatcher;

	ECLDispatcher getDispatcher()
	{
		return dispatcher;
	}

	ECLTransactionProcessingListener getListener()
	{
		return listener;
	}

	TransactionProcessingListenerDispatcher(ECLTransactionProcessingListener listener, ECLDispatcher dispatcher)
	{
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	@Override
	public void needsPaymentAccountTypeSelection(
		final ECLTransactionInterface transaction,
		final ECLTenderInterface tender,
		final EnumSet<ECLTransactionPaymentAndAccountType> options,
		final ECLTransactionProcessingCallbackListener callback
	)
	{
		commerceLogger.info("TransactionProcessingListenerDispatcher::needsPaymentAccountTypeSelection");
		dispatcher.postRunnable(() -> listener.needsPaymentAccountTypeSelection(transaction, tender, options, callback));
	}

	@Override
	public void uponSearchingDevices(final EnumSet<ECLConnectionType> connectionTypes)
	{
		commerceLogger.info("uponSearchingDevices: connection types({}) ", connectionTypes);
		dispatcher.postRunnable(() -> listener.uponSearchingDevices(connectionTypes));
	}

	@Override
	public void transactionDidComplete(
		final ECLTransactionInterface transaction,
		final ECLTenderInterface tender,
		final ECLTransactionOutcome outcome
	)
	{
		// Each null transaction, tender, outcome or authorization result is logged as the text
		// null rather than dereferenced.
		commerceLogger.info("transactionDidComplete: transaction({}) tender({}) result({})",
			(transaction == null ? "null" : transaction.getType().name()),
			(tender == null ? "null" : tender.getType().name()),
			(outcome == null || outcome.getAuthorizationResult() == null ? "null" : outcome.getAuthorizationResult().name()));

		// postRunnable reports whether the task was accepted. Only this callback logs that result;
		// when it is false, the wrapped listener is not called from here.
		boolean posted = dispatcher.postRunnable(() -> listener.transactionDidComplete(transaction, tender, outcome));
		commerceLogger.info(posted ? "TransactionProcessingListenerDispatcher posted transactionDidComplete runnable to listener" : "TransactionProcessingListenerDispatcher failed to post transactionDidComplete runnable to listener");
	}

	@Override
	public void transactionDidCancel(final ECLTransactionInterface transaction, final ECLTenderInterface tender)
	{
		commerceLogger.info("transactionDidCancel: transaction({}) tender({})",
			(transaction == null ? "null" : transaction.getType().name()),
			(tender != null ? tender.getType().name() : "null"));
		dispatcher.postRunnable(() -> listener.transactionDidCancel(transaction, tender));
	}

	@Override
	public void transactionDidFail(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final List<ECCError> errors)
	{
		// The rewrite happens before logging, so the log shows the same errors the listener will
		// receive. The lambda captures finalErrors, not the original list.
		final List<ECCError> finalErrors = replaceInvalidCardErrors(tender, errors);

		commerceLogger.info("transactionDidFail: transaction({}) tender({}) errors:",
			(transaction == null ? "null" : transaction.getType().name()),
			(tender != null ? tender.getType().name() : "null"));

		for (ECCError error : finalErrors)
		{
			commerceLogger.info("{}", error.getDebugDescription());
		}

		dispatcher.postRunnable(() -> listener.transactionDidFail(transaction, tender, finalErrors));
	}

	@Override
	public void shouldProvideInformation(final ECLTransactionInterface transaction, final ECLTenderInterface tender, final ECLTransactionRequirementsInterface transactionReq, final ECLTenderRequirementsInterface tenderReq)
	{
		commerceLogger.info("shouldProvideInformation: transaction({}) tender({}) requires:",
			(transaction == null ? "null" : transaction.getType().name()),
			(tender != null ? tender.getType().name() : "null"));

		// Purely diagnostic: each requirement is logged on its own line, and both requirement
		// objects are then passed on unchanged. Both must be non-null, because they are
		// dereferenced before posting.
		if (tenderReq.isCardDataRequired())
		{
			commerceLogger.info("tender requires card data");
		}
		if (tenderReq.isDigitalSignatureRequired())
		{
			commerceLogger.info("tender requires signature");
		}
		if (tenderReq.getRequiresSignatureVerification() == ECLSignatureVerificationRequirement.REQUIRED)
		{
			commerceLogger.info("tender requires signature verification");
		}
		if (tenderReq.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED)
		{
			commerceLogger.info("tender requires voice referral");
		}
		if (tenderReq.isEmvApplicationSelectionRequired())
		{
			commerceLogger.info("tender requires EMV application selection");
		}
		if (tenderReq.isTransactionPaymentTypeSelectionRequired())
		{
			commerceLogger.info("tender requires payment type selection");
		}
		if (tenderReq.isTransactionAccountTypeSelectionRequired())
		{
			commerceLogger.info("tender requires account type selection");
		}
		if (tenderReq.requiresCardReaderConfigurationSessionKeys())
		{
			commerceLogger.info("tender requires Card Reader configuration of session keys");
		}
		if (tenderReq.requiresSpecifyingCardPresence())
		{
			commerceLogger.info("tender requires card presence specification");
		}
		if (tenderReq.requiresSpecifyingShopperInteractionType())
		{
			commerceLogger.info("tender requires shopper interaction type");
		}
		if (tenderReq.requiresCardReaderKeystoreInfoUpdate())
		{
			commerceLogger.info("tender requires card reader keystore info update");
		}

		if (transactionReq.isTaxRequired())
		{
			commerceLogger.info("transaction requires tax");
		}
		if (transactionReq.isGratuityRequired())
		{
			commerceLogger.info("transaction requires gratuity");
		}
		if (transactionReq.isDiscountRequired())
		{
			commerceLogger.info("transaction requires discount");
		}

		dispatcher.postRunnable(() -> listener.shouldProvideInformation(transaction, tender, transactionReq, tenderReq));
	}

	@Override
	public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> cardReaderIdentifiers)
	{
		commerceLogger.info("shouldSetCardReaderToUse: transaction({}) tender({})",
			(transaction == null ? "null" : transaction.getType().name()),
			(tender != null ? tender.getType().name() : "null"));
		dispatcher.postRunnable(() -> listener.shouldSetCardReaderToUse(transaction, tender, cardReaderIdentifiers));
	}

	@Override
	public void requireExtraChargeDecision(final ECLTransactionInterface transaction, final ECLTenderInterface tender, ECLExtraChargeLookupOutcome costs, final ECLTransactionProcessingCallbackListener callback)
	{
		// The cast to Object gives both branches of the conditional one common type for the logger
		// call.
		commerceLogger.info("requireExtraChargeDecision: {}", (costs == null ? "null" : (Object) costs.getExtraChargeType()));
		dispatcher.postRunnable(() -> listener.requireExtraChargeDecision(transaction, tender, costs, callback));
	}

	@Override
	public void transactionProgress(ECLTransactionProgress transactionProgress, ECLTransactionInterface eclTransactionInterface, ECLTenderInterface tender)
	{
		// Progress and finalization events are posted without any log line.
		dispatcher.postRunnable(() -> listener.transactionProgress(transactionProgress, eclTransactionInterface, tender));
	}

	@Override
	public void cardReaderTransactionFinalized(ECLTransactionInterface transaction, ECLTenderInterface tender)
	{
		dispatcher.postRunnable(() -> listener.cardReaderTransactionFinalized(transaction, tender));
	}

	@Override
	public void requireAvsFieldInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLAVSField fieldToResolve, final ECLTransactionProcessingCallbackListener callback)
	{
		commerceLogger.info("requireAvsFieldInformation: {}", fieldToResolve);
		dispatcher.postRunnable(() -> listener.requireAvsFieldInformation(transaction, tender, fieldToResolve, callback));
	}

	@Override
	public void requireDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLDccEligibilityInfo eligibilityInfo, ECLTransactionProcessingCallbackListener callback)
	{
		commerceLogger.info("requireDccDecision");
		dispatcher.postRunnable(() -> listener.requireDccDecision(transaction, tender, eligibilityInfo, callback));
	}

	@Override
	public void handleBinLookupComplete(
		ECLTransactionInterface transaction, ECLTenderInterface tender, ECLBinLookupResult lookupResult)
	{
		commerceLogger.info("handleBinLookupComplete");
		dispatcher.postRunnable(() -> listener.handleBinLookupComplete(transaction, tender, lookupResult));
	}

	/**
	 * Returns the input list itself when it is empty, when the tender is not a CardTender, or when
	 * its PAN token is null or ECLStringUtil reports the token text as null or empty. Otherwise it
	 * builds a new list of the same order in which every ECLCommerceError coded
	 * ECLTransactionInvalidCardNumber becomes a new ECLTransactionInvalidToken error. For example,
	 * [InvalidCardNumber, other] becomes [InvalidToken, other]. A null errors list throws at
	 * isEmpty.
	 */
	private static List<ECCError> replaceInvalidCardErrors(final ECLTenderInterface tender, final List<ECCError> errors)
	{
		if (errors.isEmpty() || !(tender instanceof CardTender))
		{
			return errors;
		}

		ECLPanToken token = ((CardTender)tender).getPanToken();
		if (token == null || ECLStringUtil.isNullOrEmpty(token.getToken(), false))
		{
			// do this replacement only for token tenders
			return errors;
		}

		List<ECCError> replaced = new ArrayList<>();
		for (ECCError error : errors)
		{
			// Errors of other types and other codes are kept as the same objects.
			if (error instanceof ECLCommerceError)
			{
				if (((ECLCommerceError) error).getCode() == ECLCommerceError.Codes.ECLTransactionInvalidCardNumber)
				{
					// The replacement is built from the code alone; the original error object is
					// not reused.
					replaced.add(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidToken));
				}
				else
				{
					replaced.add(error);
				}
			}
			else
			{
				replaced.add(error);
			}
		}
		return replaced;
	}

	@Override
	public ECLCardReaderAttributes getCardReaderAttributes()
	{
		// Returns null when the wrapped listener does not implement CardReaderAttributesProvider,
		// so callers must handle a missing value.
		if (listener instanceof CardReaderAttributesProvider)
		{
			return ((CardReaderAttributesProvider) listener).getCardReaderAttributes();
		}

		return null;
	}
}
