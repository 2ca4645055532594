/*
 * A mutable record of EMV transaction flags, filled by EmvStatusParser. Every field starts at its
 * enum's UNKNOWN constant, so a flag that is never set reads as UNKNOWN rather than null. Only the
 * transaction type setter is public; the other setters are package-private, so only code in this
 * package can fill the flags. The card-inserted status is the only one with a getter here.
 */
package com.fenterio.terminal.ingenico;

public class EmvTransactionStatus {
    /**
     * Set through the public setter; no getter for it appears here.
     */
    private IngenicoEmvTransactionType transactionType = IngenicoEmvTransactionType.UNKNOWN;
    private IngenicoEmvCardInsertedStatus cardInsertedStatus = IngenicoEmvCardInsertedStatus.UNKNOWN;
    private IngenicoEmvStartedStatus startedStatus = IngenicoEmvStartedStatus.UNKNOWN;
    private IngenicoEmvCompletedStatus completedStatus = IngenicoEmvCompletedStatus.UNKNOWN;
    private IngenicoEmvLanguageSelectedStatus languageSelectedStatus = IngenicoEmvLanguageSelectedStatus.UNKNOWN;
    private IngenicoEmvApplicationSelectedStatus applicationSelectedStatus = IngenicoEmvApplicationSelectedStatus.UNKNOWN;
    private IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus = IngenicoEmvApplicationConfirmedStatus.UNKNOWN;
    private IngenicoEmvRewardReceivedStatus rewardReceivedStatus = IngenicoEmvRewardReceivedStatus.UNKNOWN;
    private IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus = IngenicoEmvPaymentTypeReceivedStatus.UNKNOWN;
    private IngenicoEmvAmountConfirmedStatus amountConfirmedStatus = IngenicoEmvAmountConfirmedStatus.UNKNOWN;
    private IngenicoEmvLastPinTryStatus lastPinTryStatus = IngenicoEmvLastPinTryStatus.UNKNOWN;
    private IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus = IngenicoEmvOfflinePinEnteredStatus.UNKNOWN;
    private IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus = IngenicoEmvAccountTypeSelectedStatus.UNKNOWN;
    private IngenicoEmvAuthRequestSentStatus authRequestSentStatus = IngenicoEmvAuthRequestSentStatus.UNKNOWN;
    private IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus = IngenicoEmvAuthResponseReceivedStatus.UNKNOWN;
    private IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus = IngenicoEmvAuthConfirmationSentStatus.UNKNOWN;
    private IngenicoEmvTransactionCancelledStatus transactionCancelledStatus = IngenicoEmvTransactionCancelledStatus.UNKNOWN;
    private IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus = IngenicoEmvCardDataInvalidStatus.UNKNOWN;
    private IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus = IngenicoEmvCardOrAppBlockedStatus.UNKNOWN;
    private IngenicoEmvErrorDetectedStatus errorDetectedStatus = IngenicoEmvErrorDetectedStatus.UNKNOWN;
    private IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus = IngenicoEmvPrematureCardRemovalStatus.UNKNOWN;
    private IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus = IngenicoEmvCardNotSupportedStatus.UNKNOWN;
    private IngenicoEmvMacVerifiedStatus macVerifiedStatus = IngenicoEmvMacVerifiedStatus.UNKNOWN;
    private IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus = IngenicoEmvPostConfirmationWaitStartedStatus.UNKNOWN;
    private IngenicoEmvSignatureRequestStatus signatureRequestStatus = IngenicoEmvSignatureRequestStatus.UNKNOWN;
    private IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus = IngenicoEmvTransactionPreparationSentStatus.UNKNOWN;
    private IngenicoEmvFlowSuspendedStatus flowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.UNKNOWN;
    private IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus = IngenicoEmvOnlinePinRequestedStatus.UNKNOWN;
    /**
     * Filled from the same raw step id as the contactless suspend step, but resolved through a
     * different enum.
     */
    private IngenicoEmvTransactionStep transactionStep = IngenicoEmvTransactionStep.UNKNOWN;
    private IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus.UNKNOWN;
    private IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus = IngenicoEmvContactlessErrorFlagStatus.UNKNOWN;
    /**
     * The only field EmvStatusParser may leave untouched. It is set only when the contactless
     * transaction has started or the EMV flow is suspended.
     */
    private IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep = IngenicoEmvContactlessTransactionSuspendStep.UNKNOWN;
    
    /**
     * Public, unlike the other setters, so code outside this package can set the type.
     */
    public void setTransactionType(IngenicoEmvTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Returns UNKNOWN until the parser has set the status.
	 */
	public IngenicoEmvCardInsertedStatus getCardInsertedStatus() {
		return this.cardInsertedStatus;
	}

	/**
	 * Setters store the value as given, with no check, so a null from a lookup replaces the
	 * UNKNOWN default.
	 */
	void setCardInsertedStatus(IngenicoEmvCardInsertedStatus cardInsertedStatus) {
		this.cardInsertedStatus = cardInsertedStatus;
	}

	void setStartedStatus(IngenicoEmvStartedStatus startedStatus) {
		this.startedStatus = startedStatus;
	}

	void setCompletedStatus(IngenicoEmvCompletedStatus completedStatus) {
		this.completedStatus = completedStatus;
	}

	void setLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus languageSelectedStatus) {
		this.languageSelectedStatus = languageSelectedStatus;
	}

	void setApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus applicationSelectedStatus) {
		this.applicationSelectedStatus = applicationSelectedStatus;
	}

	void setApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus) {
		this.applicationConfirmedStatus = applicationConfirmedStatus;
	}

	void setRewardReceivedStatus(IngenicoEmvRewardReceivedStatus rewardReceivedStatus) {
		this.rewardReceivedStatus = rewardReceivedStatus;
	}

	void setPaymentTypeReceivedStatus(IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus) {
		this.paymentTypeReceivedStatus = paymentTypeReceivedStatus;
	}

	void setAmountConfirmedStatus(IngenicoEmvAmountConfirmedStatus amountConfirmedStatus) {
		this.amountConfirmedStatus = amountConfirmedStatus;
	}

	void setLastPinTryStatus(IngenicoEmvLastPinTryStatus lastPinTryStatus) {
		this.lastPinTryStatus = lastPinTryStatus;
	}

	void setOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus) {
		this.offlinePinEnteredStatus = offlinePinEnteredStatus;
	}

	void setAccountTypeSelectedStatus(IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus) {
		this.accountTypeSelectedStatus = accountTypeSelectedStatus;
	}

	void setAuthRequestSentStatus(IngenicoEmvAuthRequestSentStatus authRequestSentStatus) {
		this.authRequestSentStatus = authRequestSentStatus;
	}

	void setAuthResponseReceivedStatus(IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus) {
		this.authResponseReceivedStatus = authResponseReceivedStatus;
	}

	void setAuthConfirmationSentStatus(IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus) {
		this.authConfirmationSentStatus = authConfirmationSentStatus;
	}

	void setTransactionCancelledStatus(IngenicoEmvTransactionCancelledStatus transactionCancelledStatus) {
		this.transactionCancelledStatus = transactionCancelledStatus;
	}

	void setCardDataInvalidStatus(IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus) {
		this.cardDataInvalidStatus = cardDataInvalidStatus;
	}

	void setCardOrAppBlockedStatus(IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus) {
		this.cardOrAppBlockedStatus = cardOrAppBlockedStatus;
	}

	void setErrorDetectedStatus(IngenicoEmvErrorDetectedStatus errorDetectedStatus) {
		this.errorDetectedStatus = errorDetectedStatus;
	}

	void setPrematureCardRemovalStatus(IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus) {
		this.prematureCardRemovalStatus = prematureCardRemovalStatus;
	}

	void setCardNotSupportedStatus(IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus) {
		this.cardNotSupportedStatus = cardNotSupportedStatus;
	}

	void setMacVerifiedStatus(IngenicoEmvMacVerifiedStatus macVerifiedStatus) {
		this.macVerifiedStatus = macVerifiedStatus;
	}

	void setPostConfirmationWaitStartedStatus(IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus) {
		this.postConfirmationWaitStartedStatus = postConfirmationWaitStartedStatus;
	}

	void setSignatureRequestStatus(IngenicoEmvSignatureRequestStatus signatureRequestStatus) {
		this.signatureRequestStatus = signatureRequestStatus;
	}

	void setTransactionPreparationSentStatus(IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus) {
		this.transactionPreparationSentStatus = transactionPreparationSentStatus;
	}

	/**
	 * The parser also keeps this value in a local, because it decides whether the contactless
	 * suspend step gets set.
	 */
	void setFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus flowSuspendedStatus) {
		this.flowSuspendedStatus = flowSuspendedStatus;
	}

	void setOnlinePinRequestedStatus(IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus) {
		this.onlinePinRequestedStatus = onlinePinRequestedStatus;
	}

	/**
	 * Called by EmvStatusParser with the step resolved from the current-step parameter.
	 */
	void setTransactionStep(IngenicoEmvTransactionStep transactionStep) {
		this.transactionStep = transactionStep;
	}

	void setContactlessTransactionStartedStatus(IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus) {
		this.contactlessTransactionStartedStatus = contactlessTransactionStartedStatus;
	}

	void setContactlessErrorFlagStatus(IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus) {
		this.contactlessErrorFlagStatus = contactlessErrorFlagStatus;
	}

	/**
	 * Stays UNKNOWN unless the parser's contactless-or-suspended check passes. Nothing in this
	 * class enforces that rule.
	 */
	void setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep) {
		this.contactlessTransactionSuspendStep = contactlessTransactionSuspendStep;
	}
}
