/*
 * Wraps an ECLCardReaderTransactionListener so that every transaction callback runs later on the
 * given dispatcher rather than on the thread that raised it. Each override captures its arguments
 * in a lambda, posts it, and returns at once. When the runnable runs, it forwards the arguments
 * unchanged to the delegate's method of the same name. No method filters, reorders or combines
 * events, so the delegate receives exactly the callbacks this wrapper receives, delayed by the
 * dispatcher.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

/**
 * The delegate is called without a null check, so it must be non-null by the time any posted
 * runnable runs.
 */
class DispatchingCardReaderTransactionListener implements ECLCardReaderTransactionListener {
	ECLDispatcher dispatcher;
	/**
	 * Lambdas read this field when they run, not when they are posted, so reassigning it redirects
	 * callbacks already waiting on the dispatcher.
	 */
	ECLCardReaderTransactionListener delegate;

	/**
	 * Takes the listener first and the dispatcher second, the reverse of the field order.
	 */
	DispatchingCardReaderTransactionListener(ECLCardReaderTransactionListener listener, ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.delegate = listener;
	}

	/**
	 * cardData is captured by reference, so changes a caller makes to it after this returns can
	 * still be seen by the delegate.
	 */
	@Override
	public void cardReaderProvidedSwipeData(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLMagStripeCardData cardData) {
		dispatcher.postRunnable(() -> delegate.cardReaderProvidedSwipeData(cardReader, transactionInterface, cardData));
	}

	@Override
	public void cardReaderProvidedEmvData(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLEmvCardData emvCardData) {
		dispatcher.postRunnable(() -> delegate.cardReaderProvidedEmvData(cardReader, transactionInterface, emvCardData));
	}

	@Override
	public void cardReaderSignatureRequired(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLTransactionOutcome outcome, final ECLSignatureRequestReason requestReason) {
		dispatcher.postRunnable(() -> delegate.cardReaderSignatureRequired(cardReader, transactionInterface, outcome, requestReason));
	}

	@Override
	public void cardReaderSignatureProvided(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLTransactionOutcome outcome, final ECLSignatureData signatureData) {
		dispatcher.postRunnable(() -> delegate.cardReaderSignatureProvided(cardReader, transactionInterface, outcome, signatureData));
	}

	/**
	 * The transaction id string is forwarded as given, including null.
	 */
	@Override
	public void cardReaderVoiceReferralRequired(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final String transactionId) {
		dispatcher.postRunnable(() -> delegate.cardReaderVoiceReferralRequired(cardReader, transactionInterface, transactionId));
	}

	@Override
	public void cardReaderPasswordHashUpdated(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECCSensitiveDataInterface passwordHash) {
		dispatcher.postRunnable(() -> delegate.cardReaderPasswordHashUpdated(cardReader, transactionInterface, passwordHash));
	}

	@Override
	public void cardReaderGratuityAmountProvided(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLMoney gratuityAmount) {
		dispatcher.postRunnable(() -> delegate.cardReaderGratuityAmountProvided(cardReader, transactionInterface, gratuityAmount));
	}

	/**
	 * The error is handed over asynchronously, so the caller cannot learn from this call whether
	 * the delegate handled it.
	 */
	@Override
	public void cardReaderTransactionError(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECCError error) {
		dispatcher.postRunnable(() -> delegate.cardReaderTransactionError(cardReader, transactionInterface, error));
	}

	@Override
	public void cardReaderLanguageChanged(final ECLCardReaderInterface cardReader, ECLLanguageInformation languageInformation) {
		dispatcher.postRunnable(() -> delegate.cardReaderLanguageChanged(cardReader, languageInformation));
	}

	/**
	 * Finalization and completion are posted as separate runnables, so the delegate sees them in
	 * whatever order they are posted here.
	 */
	@Override
	public void transactionFinalized(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface) {
		dispatcher.postRunnable(() -> delegate.transactionFinalized(cardReader, transactionInterface));
	}

	@Override
	public void cardReaderTransactionCompleted(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLTransactionOutcome transactionOutcome) {
		dispatcher.postRunnable(() -> delegate.cardReaderTransactionCompleted(cardReader, transactionInterface, transactionOutcome));
	}

	@Override
	public void cardReaderProgress(final ECLCardReaderInterface cardReader, final ECLTransactionProgress transactionProgress) {
		dispatcher.postRunnable(() -> delegate.cardReaderProgress(cardReader, transactionProgress));
	}

	@Override
	public void cardReaderTransactionStarted(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface) {
		dispatcher.postRunnable(() -> delegate.cardReaderTransactionStarted(cardReader, transactionInterface));
	}

	@Override
	public void cardReaderNeedsManualCardEntry(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transactionInterface) {
		dispatcher.postRunnable(() -> delegate.cardReaderNeedsManualCardEntry(cardReader, transactionInterface));
	}

	/**
	 * The application list is captured by reference, so edits made before the runnable runs reach
	 * the delegate.
	 */
	@Override
	public void cardReaderNeedsApplicationSelection(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final List<ECLEmvApplication> availableApplications) {
		dispatcher.postRunnable(() -> delegate.cardReaderNeedsApplicationSelection(cardReader, transactionInterface, availableApplications));
	}

	/**
	 * The EnumSet is passed as the same object, not copied, so the delegate sees later changes to
	 * it.
	 */
	@Override
	public void cardReaderNeedsPaymentTypeSelection(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final EnumSet<ECLPaymentType> availablePaymentTypes) {
		dispatcher.postRunnable(() -> delegate.cardReaderNeedsPaymentTypeSelection(cardReader, transactionInterface, availablePaymentTypes));
	}

	@Override
	public void cardReaderNeedsAccountTypeSelection(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final EnumSet<ECLAccountType> availableAccountTypes) {
		dispatcher.postRunnable(() -> delegate.cardReaderNeedsAccountTypeSelection(cardReader, transactionInterface, availableAccountTypes));
	}

	/**
	 * Both the lookup data and the set of disabled lookup types reach the delegate as the same
	 * objects, one runnable per call.
	 */
	@Override
	public void cardReaderNeedsCardEligibilityLookup(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final ECLCardEligibilityLookupData eligibilityLookupData, final EnumSet<ECLCardEligibilityLookupType> disabledLookupTypes) {
		dispatcher.postRunnable(() -> delegate.cardReaderNeedsCardEligibilityLookup(cardReader, transactionInterface, eligibilityLookupData, disabledLookupTypes));
	}

	/**
	 * The session key types are forwarded as the same set, and any reply is left to the delegate.
	 */
	@Override
	public void cardReaderConfigurationNeedsSessionKeys(final ECLCardReaderInterface cardReader, final ECLCardReaderTransactionInterface transactionInterface, final EnumSet<ECLSessionKeyType> availableSessionKeyTypes) {
		dispatcher.postRunnable(() -> delegate.cardReaderConfigurationNeedsSessionKeys(cardReader, transactionInterface, availableSessionKeyTypes));
	}
}
