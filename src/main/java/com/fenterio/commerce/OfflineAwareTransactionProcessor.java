/*
 * Runs the lifecycle of a payment transaction in a processor that can authorize either online or
 * through a store-and-forward (SAF) wrapper. prvProcessTransaction checks the account, the
 * currency and linked refunds, then hands off to prvContinueTransaction. That method runs a fixed
 * chain of checks and returns early from any step that took over the flow, ending in
 * performAuthorization. Later callbacks then drive EMV updates, signatures and reversals. Each of
 * these checks the transaction's offline-attempted flag to decide between finishing through SAF
 * and going online via the abstract methods. The cardReaderListener and
 * additionalPropertiesHandler fields carry per-transaction state between re-entries, and
 * useDefaultFlow clears both.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionLineItem;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Subclasses supply the online network calls (authorizeOnline, completeEmvOnline,
 * handleEmvNextStep, handleSignatureOnline, handleGetTokenOnline and the lookups), while this
 * class decides when they run and when SAF is used instead.
 */
abstract class OfflineAwareTransactionProcessor extends TransactionProcessor {
    // Assertions are compiled out of this build.
    private static final boolean assertionsOff = true;

    /**
     * validateTransaction compares each item quantity's scale, after trailing zeros are stripped,
     * against this limit; a quantity with a scale above 4 fails validation.
     */
    protected static final int MAX_DECIMAL_PLACES = 4;

    protected CommerceLogger processorLogger;

    /**
     * Consulted on every routing decision: whether SAF is enabled, whether it is authorizing
     * offline, whether to try offline after an online error, and how to finalize, reverse and wrap
     * listeners.
     */
    protected StoreAndForwardWrapper storeAndForward;

    /**
     * Created lazily in prvContinueTransaction when a card reader is needed and reset to null in
     * useDefaultFlow. While it is set, it replaces the caller's listener for authorization and is
     * the first source of card reader attributes and outcomes.
     */
    protected CardReaderToTransactionListener cardReaderListener;

    /**
     * Passed to the card reader listener's handleCardReader on each continue; it starts as true
     * and is changed only through setActive.
     */
    private boolean active = true;
    /**
     * Built once per transaction by handleAdditionalProperties so that re-entering
     * prvContinueTransaction asks the same instance whether it can proceed; useDefaultFlow resets
     * it so the next transaction gets a fresh one.
     */
    private ExtraChargeEligibility additionalPropertiesHandler;

    /**
     * Results of the EMV update decision in updateEmvTransaction. None means nothing is sent
     * online and the outcome completes locally; the other values are passed to handleEmvNextStep.
     */
    enum EmvNextStep {
        None,
        Outcome,
        Signature,
        SignatureCancelled
    }

    /**
     * The weak account reference is kept by the superclass as accountWeakReference and re-read on
     * every use, so the methods here tolerate the account having been collected.
     */
    protected OfflineAwareTransactionProcessor(ECLDispatcher queue, TransactionValidator validator, Devices<ECLCardReaderInterface> readers,
                                               WeakReference<ECLAccountInterface> account, StoreAndForwardWrapper storeAndForward, TransactionFactory transactionFactory,
                                               CommerceLogger logger) {
        super(queue, validator, readers, account, transactionFactory);
        this.processorLogger = logger;
        this.storeAndForward = storeAndForward;
        // Registers the inner provider so the transaction factory pulls terminal configuration,
        // account information and session digest from this processor's current account.
        transactionFactory.setProvider(new AccountDataProvider());
        if (!assertionsOff && this.storeAndForward == null) {
            throw new AssertionError();
        }
    }

    /**
     * Reads through the weak account reference on each call, so every method returns null once the
     * account is gone; getSessionInfo also returns null when the account is not an Account.
     */
    class AccountDataProvider implements TransactionFactory.ConfigurationProvider {
        @Override
        public ECLTerminalConfiguration getTerminalConfiguration() {
            return getTerminalConfigurationFromAccount();
        }

        @Override
        public ECLAccountInformation getAccountInformation() {
            return getAccountInformationFromAccount();
        }

        @Override
        public DataDigest getSessionInfo() {
            // Re-read on each call rather than cached, so a collected account gives null instead
            // of a stale key.
            ECLAccountInterface account = accountWeakReference.get();
            if (account instanceof Account) {
                Account baseAccount = (Account) account;
                return baseAccount.defaultDigestKey();
            }
            return null;
        }
    }

    /**
     * Stored for the next prvContinueTransaction, where it is passed to the card reader listener's
     * handleCardReader.
     */
    void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns ECLNone in every branch; the real answer reaches the caller only through the
     * handler's completed callback, possibly later and on another thread. The parameter named
     * additionalPropertiesHandler shadows the field of the same name, so both anonymous listeners
     * below call the caller's handler, not the field.
     */
    @Override
    public ECCError calculateExtraCharge(ECLMoney amount, ECLExtraChargeCalculationNotification additionalPropertiesHandler) {
        // With null lookup data, resolveExtraChargeType falls back to the account's supported
        // extra charge type, or NONE when no account information is available.
        ECLExtraChargeType extraChargeType = resolveExtraChargeType((ECLCardEligibilityLookupData) null);
        if (ECLExtraChargeType.isServiceFeeType(extraChargeType)) {
            // Any failure reported through the transaction listener is turned into a lookup
            // outcome that disallows the extra charge, so the handler is always answered instead
            // of seeing a transaction failure.
            TransactionProcessingListenerDefaultImplementation transactionProcessingListener = new TransactionProcessingListenerDefaultImplementation() {
                @Override
                public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> error) {
                    ECLExtraChargeLookupOutcome outcome = buildFailedLookupOutcome(ECLCommerceError.Codes.ECLTransactionFailure);
                    additionalPropertiesHandler.completed(outcome);
                }
            };

            // On success the card eligibility info's extra charge outcome is passed straight to
            // the handler; on error a disallowed outcome carrying ECLTransactionFailure is sent
            // instead.
            CardEligibilityListener cardLookupListener = new CardEligibilityListener() {
                @Override
                public void onEligibility(ECLCardEligibilityInfo additionalProperties) {
                    additionalPropertiesHandler.completed(additionalProperties.getExtraChargeInfo());
                }

                @Override
                public void onError(ECCError error) {
                    ECLExtraChargeLookupOutcome outcome = buildFailedLookupOutcome(ECLCommerceError.Codes.ECLTransactionFailure);
                    additionalPropertiesHandler.completed(outcome);
                }
            };

            // A throwaway sale built only from the amount, paired with an empty card tender, so
            // the eligibility lookup has a base amount without any card being read.
            CurrencyTransaction transaction = (CurrencyTransaction) createSaleTransactionWithSubtotal(amount);
            CardTender tender = new CardTender(new ECLDimension());
            ECLCardEligibilityLookupData lookupData = new ECLCardEligibilityLookupData(ECLCardEligibilityLookupData.ExtraChargeLookupDataType.NONE, null,
                    extraChargeType, true);
            EnumSet<ECLCardEligibilityLookupType> lookupTypes = EnumSet.of(ECLCardEligibilityLookupType.SERVICE_FEE);

            // Requests only the SERVICE_FEE lookup type. When the resolved type is the
            // fixed-amount fee, rejectEligibilityLookup answers locally from the terminal
            // configuration without a network call.
            rejectEligibilityLookup(transaction, tender, transactionProcessingListener, lookupData, null, lookupTypes, cardLookupListener);
        } else {
            ECLExtraChargeLookupOutcome outcome = buildFailedLookupOutcome(ECLCommerceError.Codes.ECLServiceFeeNotEnabled);
            additionalPropertiesHandler.completed(outcome);
        }
        // ECLNone signals only that the request was accepted; the lookup result, including
        // ECLServiceFeeNotEnabled, arrives through the handler.
        return new ECLCommerceError(ECLCommerceError.Codes.ECLNone);
    }

    /**
     * Builds the outcome used for every failed or disabled extra charge calculation: the charge is
     * not allowed and the given code is the operation result.
     */
    private ECLExtraChargeLookupOutcome buildFailedLookupOutcome(ECLCommerceError.Codes code) {
        return new ECLExtraChargeLookupOutcome.Builder()
                .allowExtraCharge(false)
                .operationResult(new ECLCommerceError(code))
                .build();
    }

    /**
     * Clears per-transaction state before the default flow runs: the card reader listener is
     * cleaned up and dropped, and the extra charge handler is reset so the next transaction builds
     * a new one.
     */
    @Override
    void useDefaultFlow(Transaction transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // Copied into a local so that cleanup and the null assignment act on the same instance
        // that was checked.
        CardReaderToTransactionListener cardReaderListener = this.cardReaderListener;
        if (cardReaderListener != null) {
            cardReaderListener.cleanup();
            this.cardReaderListener = null;
        }
        additionalPropertiesHandler = null;
        // Only transactions that took the offline path, through performAuthorization or
        // attemptSafAuthorization, are finalized in SAF; online-only transactions skip this.
        if(transaction.wasOfflineAttempted()) {
            processorLogger.debug("SAF: finalizing");
            storeAndForward.finalizeTransaction(transaction, tender, null, outcome);
        } else {
            processorLogger.debug("SAF: finalizing not needed");
        }
        // The superclass default flow runs last, after SAF finalization, whichever path was taken.
        super.useDefaultFlow(transaction, tender, outcome);
    }

    /**
     * Entry point once a transaction search has found the original of a linked refund: the result
     * is attached to the refund, then processing restarts asynchronously.
     */
    protected void startLinkedRefundWithSearch(
            BaseAccount account, ECLTransactionSearchResult searchResult, LinkedRefundTransaction transaction, Tender tender,
            ECLTransactionProcessingListener transactionProcessingListener) {
        transaction.setTransactionSearchResult(searchResult);
        processLinkedRefundAsync(account, transaction, tender, transactionProcessingListener);
    }

    /**
     * Used when the linked refund lacks the original AID. RefundEligibilityCheck looks the
     * original up by identifier and gets this processor so that it can resume the refund
     * afterwards.
     */
    protected void lookUpOriginalTransaction(final BaseAccount account, final LinkedRefundTransaction transaction, final Tender tender, final ECLTransactionProcessingListener transactionProcessingListener) {
        RefundEligibilityCheck refundEligibilityCheckListener = new RefundEligibilityCheck(account, transaction, this, transactionProcessingListener, tender);
        refundEligibilityCheckListener.lookupTransaction(account, transaction.getOriginalTransactionIdentifier());
    }

    /**
     * Starts a new thread for each call, so startTransaction, including the currency check and the
     * whole prvContinueTransaction chain, runs off the caller's thread.
     */
    protected void processLinkedRefundAsync(
            final BaseAccount account, final LinkedRefundTransaction transaction, final Tender tender,
            final ECLTransactionProcessingListener transactionProcessingListener) {
        Thread thread = new Thread(() -> startTransaction(account, transaction, tender, transactionProcessingListener));
        thread.start();
    }

    /**
     * Overrides the three-argument startTransaction with cancel behaviour. While a card reader
     * listener is active, the abort is delegated to it, honouring the transaction's force-cancel
     * flag, and its error is returned. Otherwise the listener is told the transaction was
     * cancelled and null is returned.
     */
    @Override
    ECCError startTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        processorLogger.trace("prvCancelTransaction");
        CardReaderToTransactionListener cardReaderListener = this.cardReaderListener;
        if (cardReaderListener != null) {
            return cardReaderListener.abortTransaction(transaction, tender, transaction.allowForceCancel());
        } else {
            transactionProcessingListener.transactionDidCancel(transaction, tender);
            return null;
        }
    }

    /**
     * Runs the pre-flight stages in a fixed order. Each stage returns true when it has failed the
     * transaction or taken the flow elsewhere, often on another thread, and then nothing more runs
     * here. Only when all stages return false does startTransaction run on the calling thread.
     */
    @Override
    public void prvProcessTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        processorLogger.trace("prvProcessTransaction");
        // A missing account and an account that is not a BaseAccount both fail with ECLNoAccount,
        // so callers cannot tell the two apart by error code.
        ECLAccountInterface accountInterface = accountWeakReference.get();
        if (accountInterface == null) {
            processorLogger.error("no account available");
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLNoAccount));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            return;
        }
        if (!(accountInterface instanceof BaseAccount)) {
            processorLogger.error("incorrect account type");
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLNoAccount));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            return;
        }

        BaseAccount account = (BaseAccount) accountInterface;
        // When the account has no currency yet, this returns true after starting a background
        // retrieval that will itself call startTransaction, so processing must stop here.
        if (retrieveCurrencyIfMissing(transaction, tender, transactionProcessingListener, account)) return;

        // A linked refund is always taken over by handleLinkedRefund, which returns true whether
        // it fails, looks up the original or starts the refund.
        if (processLinkedRefund(account, transaction, tender, transactionProcessingListener)) {
            return;
        }

        // Hooks that return false here; subclasses can return true to claim the transaction before
        // it starts.
        if (handleAccountSpecific(account, transaction, tender, transactionProcessingListener)) {
            return;
        }
        if (handleBeforeRefund(account, transaction, tender, transactionProcessingListener)) {
            return;
        }
        // Calls the four-argument overload, which checks the currency, reports STARTING and then
        // continues the transaction.
        startTransaction(account, transaction, tender, transactionProcessingListener);
    }

    /**
     * May be entered several times for one transaction, for example after the caller answers
     * shouldProvideInformation or after a signature. Flags such as send-attempted and
     * offline-attempted, and the cardReaderListener field, decide which steps act on re-entry.
     * Each check returns as soon as it fails or hands off the flow, and only a transaction that
     * passes them all reaches performAuthorization.
     */
    @Override
    public void prvContinueTransaction(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        processorLogger.debug("prvContinueTransaction");
        // The listener is called with the null transaction or tender as received, and is skipped
        // altogether when it is null too.
        if (transaction == null || tender == null) {
            processorLogger.error("prvContinueTransaction transaction or tender is NULL");
            if (transactionProcessingListener != null) {
                List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
                transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            }
            return;
        }

        // Set before any further check, so even a transaction that fails right after is left
        // cancellable.
        transaction.setStateToCancellable();
        if (transaction.getType() == ECLTransactionType.UNKNOWN) {
            processorLogger.error("unknown transaction type");
            if (transactionProcessingListener != null) {
                List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
                transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            }
            return;
        }

        // Subclass hook that runs before validation; the base version never takes over.
        if (handleBeforeAuthorization(transaction, tender, transactionProcessingListener)) {
            return;
        }

        // Fails a tax-inclusive transaction whose tax exceeds its subtotal before any card or
        // network work.
        if (validateTaxInclusive(transaction, tender, transactionProcessingListener)) {
            return;
        }

        // Catches the re-entry after authorization when a signature is required, so a transaction
        // that already sent its request does not reach authorization a second time.
        if (handleSignature(transaction, tender, transactionProcessingListener)) {
            return;
        }

        // Only card tenders go through tokenized-card checks, the card reader and extra charge
        // eligibility; other tenders go straight to the generic steps below.
        if (tender.isCard()) {
            CardTender cardTender = (CardTender) tender;
            // A tokenized card that still needs card data asks the caller for it and stops; the
            // caller is expected to continue the transaction once it is supplied.
            if (cardTender.isTokenizedCard()) {
                if (cardTender.isCardDataRequired()) {
                    transactionProcessingListener.shouldProvideInformation(transaction, tender, transaction, tender);
                    return;
                }
            } else if (requiresCardReader(transaction, tender)) {
                // Reused across re-entries so the same reader session carries on; only
                // useDefaultFlow clears it.
                if (cardReaderListener == null) {
                    cardReaderListener = createCardReaderToTransactionListener(transaction, tender, transactionProcessingListener);
                }
                // A false result means the card reader has taken the flow, for example while a
                // card is read, and the transaction resumes later through another continue.
                if (!cardReaderListener.handleCardReader(active)) {
                    return;
                }
            }
            // Runs for every card tender, tokenized or read, and stops while the extra charge
            // eligibility handler says the flow cannot proceed yet.
            if (handleAdditionalProperties(transaction, cardTender, transactionProcessingListener)) {
                processorLogger.debug("handling additional properties");
                return;
            }
        }

        // From here on, failures and progress go through the card reader listener when one exists,
        // so it can react to the result before the caller does.
        ECLTransactionProcessingListener transactionProcessingListenerToUse =
                cardReaderListener != null ? cardReaderListener : transactionProcessingListener;
        applyAccountDetails(transaction);

        // Checked after language setup but before the reader UI is dismissed, so this failure is
        // reported while the reader UI is still shown.
        if (tender.requiresSpecifyingCardPresence()) {
            processorLogger.error("card presence required but not specified");
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLCardPresenceNotSpecified));
            transactionProcessingListenerToUse.transactionDidFail(transaction, tender, errors);
            return;
        }

        // Reached only when no check above stopped, so the reader UI is hidden just before a
        // get-token request or authorization.
        if (cardReaderListener != null) {
            cardReaderListener.dismissUi();
        }

        // A get-token transaction never reaches performAuthorization; it is either sent to
        // handleGetTokenOnline or failed.
        if (handleGetToken(transaction, tender, transactionProcessingListenerToUse)) {
            return;
        }

        // Authorization is the last step; its result arrives through
        // transactionProgressListenerToUse callbacks, not a return value.
        performAuthorization(transaction, tender, transactionProcessingListenerToUse);
    }

    /**
     * Returns true when store-and-forward is not enabled. Callers treat true as a reason to skip
     * extra charge eligibility, the card reader requirement and card eligibility lookups.
     */
    protected boolean getTransactionTypes() {
        return !storeAndForward.isEnabled();
    }

    /**
     * Returns true while SAF is authorizing offline. performAuthorization then goes offline, and
     * card and BIN lookups are refused with ECLOfflineTransactionNotSupported.
     */
    private boolean defaultDigest() {
        return storeAndForward.isAuthorizingOffline();
    }

    /**
     * Fallback used after an online failure: returns the SAF outcome only when SAF agrees to try
     * for this error and produces an outcome without an error. In every other case it returns null
     * and the caller keeps the online error.
     */
    protected ECLTransactionOutcome attemptSafAuthorization(ECCError onlineError, ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                            ECLCardReaderAttributes cardReaderAttributes) {
        if (storeAndForward.shouldAttemptToAuthorize(onlineError)) {
            if (transaction instanceof Transaction) {
                Transaction transaction1 = (Transaction) transaction;
                // Marked before the SAF call, so the transaction counts as offline-attempted even
                // when SAF then returns null or an error; useDefaultFlow will then finalize it in
                // SAF.
                transaction1.markOfflineAttempted();
            }
            // The last argument is true here and false in authorizeOffline; it is the only
            // difference between the two SAF authorization calls in this class.
            ECLTransactionOutcome outcome = storeAndForward.authorizeTransaction(transaction, tender, cardReaderAttributes, true);
            if (null == outcome) {
                processorLogger.debug("SAF authorization: did not perform");
                return null;
            } else {
                ECCError error = outcome.getError();
                // An outcome that carries an error is discarded rather than returned, so the
                // caller never receives a failed offline outcome from this method.
                if (error != null) {
                    processorLogger.debug("SAF authorization: failed");
                    return null;
                } else {
                    processorLogger.debug("SAF authorization: performed");
                    return outcome;
                }
            }
        } else {
            processorLogger.debug("SAF authorization: not attempted");
            return null;
        }
    }

    /**
     * The primary offline path chosen by performAuthorization. Unlike attemptSafAuthorization, it
     * always finishes the transaction itself: a null outcome fails with ECLTransactionFailure, an
     * outcome error is passed on as-is, and otherwise the outcome completes.
     */
    private void authorizeOffline(Transaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionProcessingListener transactionProcessingListener) {
        // The callers of this method have already marked the transaction offline-attempted, so
        // finalization and signature handling later take the offline branches.
        ECLTransactionOutcome outcome = storeAndForward.authorizeTransaction(transaction, tender, cardReaderAttributes, false);
        if (null == outcome) {
            processorLogger.error("SAF authorization: did not handle ");
            List<ECCError>  errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
        } else {
            ECCError error = outcome.getError();
            if (error != null) {
                processorLogger.error("SAF authorization: failed ");
                List<ECCError> errors = Collections.singletonList(error);
                transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            } else {
                processorLogger.debug("SAF authorization: handled");
                transactionProcessingListener.transactionDidComplete(transaction, tender, outcome);
            }
        }
    }

    /**
     * Returns true to pause prvContinueTransaction. When SAF is not enabled it always returns
     * false; otherwise the result is the inverse of the eligibility handler's canProceed.
     */
    private boolean handleAdditionalProperties(Transaction transaction, CardTender cardTender, ECLTransactionProcessingListener transactionProcessingListener) {
        if (getTransactionTypes()) {
            processorLogger.debug("skipping additional properties: saf uploading");
        } else {
            // Created on the first pass for the transaction, with the current card reader
            // listener, and kept so that later passes ask the same handler again.
            if (additionalPropertiesHandler == null) {
                additionalPropertiesHandler = new ExtraChargeEligibility(accountWeakReference, transaction, cardTender, transactionProcessingListener, this,
                        cardReaderListener);
            }
            // The handler is expected to resume the flow itself once eligibility is settled, so a
            // false canProceed here just ends this pass.
            return !additionalPropertiesHandler.canProceed();
        }
        return false;
    }

    /**
     * Chooses the reversal path from the offline-attempted flag. An offline transaction is
     * reversed through SAF and completed at once. An online one is sent through completeEmvOnline
     * with the SAF-wrapped listener, and if no request could be made it completes with
     * ECLTransactionRequestBad.
     */
    @Override
    protected void reverseEmvTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLEmvCardTransactionOutcome outcome,
                                         ECLTransactionProcessingListener transactionProcessingListener) {
        if (transaction instanceof Transaction && ((Transaction) transaction).wasOfflineAttempted()) {
            processorLogger.debug("reverse going offline");
            // A reversal error does not stop completion; it is recorded on the outcome, and the
            // outcome is marked SAF-finished either way.
            ECCError error = storeAndForward.reverseTransaction(transaction, tender, null, outcome);
            if (error != null) {
                outcome.setReversalError(error);
            }
            outcome.storeAndForwardFinished();
            notifyCompleted(transaction, tender, outcome, transactionProcessingListener);
        } else {
            processorLogger.debug("reverse going online");
            // Wrapped so that SAF sees the online result, while the unwrapped listener is kept for
            // reporting a request that could not be created.
            ECLTransactionProcessingListener transactionProcessingListenerWrappedForSaf = wrapListenerForSaf(transactionProcessingListener);
            if (!completeEmvOnline(transaction, tender, outcome, transactionProcessingListenerWrappedForSaf)) {
                outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
                notifyCompleted(transaction, tender, outcome, transactionProcessingListener);
            }
        }
    }

    /**
     * Always reports TRANSACTION_COMPLETED progress before transactionDidComplete, so listeners
     * see progress end before the final result.
     */
    private void notifyCompleted(ECLTransactionInterface transaction,
                                 ECLTenderInterface tender,
                                 ECLTransactionOutcome outcome,
                                 ECLTransactionProcessingListener transactionProcessingListener) {
        transactionProcessingListener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED, transaction, tender);
        transactionProcessingListener.transactionDidComplete(transaction, tender, outcome);
    }

    /**
     * Adds one check to the base validation: any line item whose quantity has more than
     * MAX_DECIMAL_PLACES significant decimals adds a single error code. For example 2.50000 strips
     * to 2.5 with scale 1 and passes, while 0.123456 keeps scale 6 and fails.
     */
    @Override
    public ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        ECLValidationErrors validationErrors = super.validateTransaction(transaction, tender);
        if (transaction instanceof ECLItemizableInterface) {
            List<ECLTransactionLineItem> items = ((ECLItemizableInterface) transaction).getItems();
            if (items != null && !items.isEmpty()) {
                for (final ECLTransactionLineItem item : items) {
                    BigDecimal quantity = item.getQuantity();
                    if (quantity != null) {
                        // Stripping trailing zeros first means padded values are not rejected;
                        // 1.000000 becomes 1 with scale 0, and whole values such as 100 get a
                        // negative scale, which never exceeds the limit.
                        quantity = quantity.stripTrailingZeros();
                        int decimalPlaces = quantity.scale();
                        if (decimalPlaces > MAX_DECIMAL_PLACES) {
                            validationErrors.addCommerceErrorCode(ECLCommerceError.Codes.ECLTransactionValidationItemQuantityMaxDecimalPlacesExceeded);
                            // Stops at the first offending item, so the error code is added at
                            // most once however many items exceed the limit.
                            break;
                        }
                    }
                }
            }
        }
        return validationErrors;
    }

    /**
     * Used when a signature is needed but the tender's signature option is off: no signature step
     * is produced. The result is Outcome if the outcome still needs an update; otherwise the
     * update is marked finished and None is returned.
     */
    private EmvNextStep resolveEmvNextStep(ECLEmvCardTransactionOutcome outcome) {
        EmvNextStep step = EmvNextStep.None;
        processorLogger.debug("signature disabled");
        if (outcome.isUpdateRequired()) {
            processorLogger.debug("update still needed");
            step = EmvNextStep.Outcome;
        } else {
            outcome.updateFinished();
        }
        return step;
    }

    /**
     * With the signature option on: a signature that is not cancelled yields the Signature step. A
     * cancelled one is recorded on the outcome as sent, with a signature-cancelled error, and
     * yields SignatureCancelled so the cancellation is still sent online.
     */
    private EmvNextStep resolveSignatureStep(CardTender cardTender, ECLEmvCardTransactionOutcome outcome) {
        EmvNextStep step = EmvNextStep.None;
        if (!cardTender.getDigitalSignature().isCancelled()) {
            step = EmvNextStep.Signature;
        } else {
            processorLogger.debug("signature cancelled");
            outcome.setSignatureSent(true);
            outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSignatureCancelled));
            processorLogger.debug("update still needed");
            step = EmvNextStep.SignatureCancelled;
        }
        return step;
    }

    /**
     * Used when no signature is pending. A required update becomes Outcome, or SignatureCancelled
     * when the reader reports that device signature capture was cancelled; otherwise the outcome
     * is marked finished and None is returned.
     */
    private EmvNextStep resolveUpdateStep(ECLEmvCardTransactionOutcome outcome) {
        EmvNextStep step = EmvNextStep.None;
        if (outcome.isUpdateRequired()) {
            // Lets a cancellation of signature capture on the reader be reported through the same
            // SignatureCancelled step as a cancellation on the terminal.
            if (outcome.getSignatureActionOnCardReader() == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
                step = EmvNextStep.SignatureCancelled;
            } else {
                step = EmvNextStep.Outcome;
            }
        } else {
            outcome.updateFinished();
        }
        return step;
    }

    /**
     * Picks the next EMV step and passes it to completeEmvUpdate. If no signature is needed, or
     * one was already sent, the decision rests on the update flag alone. Otherwise a card tender
     * that still needs a digital signature asks the caller and stops; else the signature option
     * decides. A non-card tender needing a signature is logged and sent as Outcome.
     */
    @Override
    public void updateEmvTransaction(final Transaction transaction, final Tender tender, ECLEmvCardTransactionOutcome outcome,
                                     final ECLTransactionProcessingListener listener) {
        EmvNextStep step = EmvNextStep.None;
        ECLSignatureData stepData = null;
        // Covers both signature-free EMV outcomes and the re-entry after a signature was already
        // sent, so the same signature is not sent twice.
        if (!outcome.isSignatureNeeded() || outcome.isSignatureSent()) {
            step = resolveUpdateStep(outcome);
        } else {
            if (tender instanceof CardTender) {
                CardTender cardTender = (CardTender) tender;
                // Returns before completeEmvUpdate runs, so the outcome is left untouched until
                // the caller provides the signature and the flow re-enters.
                if (cardTender.isDigitalSignatureRequired()) {
                    listener.shouldProvideInformation(transaction, tender, transaction, tender);
                    return;
                }
                // The signature option decides between ignoring the signature (resolveEmvNextStep)
                // and sending or cancelling it (resolveSignatureStep).
                if (!cardTender.isSignatureOptionEnabled()) {
                    step = resolveEmvNextStep(outcome);
                } else {
                    step = resolveSignatureStep(cardTender, outcome);
                    if (step == EmvNextStep.Signature) {
                        stepData = cardTender.getDigitalSignature();
                    }
                }
            } else {
                processorLogger.error("signature needed for non-card");
                step = EmvNextStep.Outcome;
            }
        }
        completeEmvUpdate(step, stepData, transaction, tender, outcome, listener);
    }

    /**
     * Ends an EMV update. An offline-attempted transaction marks the outcome SAF-finished and
     * completes at once, whatever the step. Otherwise a step other than None is given to
     * handleEmvNextStep with the SAF-wrapped listener; if there was no step or the subclass did
     * not continue the flow, the outcome is marked reverse-finished and completed here.
     */
    private void completeEmvUpdate(EmvNextStep step, ECLSignatureData signatureDataFromTerminal,
                                   Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome outcome,
                                   ECLTransactionProcessingListener transactionProcessingListener) {
        // Offline transactions never send an EMV update online, so the chosen step and any
        // signature data are ignored on this path.
        if (transaction.wasOfflineAttempted()) {
            processorLogger.debug("emvupdate will be offline");
            outcome.storeAndForwardFinished();
            transactionProcessingListener.transactionDidComplete(transaction, tender, outcome);
        } else {
            processorLogger.debug("emvupdate might go online");
            boolean flowContinued = false;
            // With step None nothing goes online and flowContinued stays false, which leads to the
            // local completion below.
            if (step != EmvNextStep.None) {
                ECLTransactionProcessingListener transactionProcessingListenerWrappedForSaf = wrapListenerForSaf(transactionProcessingListener);
                flowContinued = handleEmvNextStep(step, signatureDataFromTerminal, transaction, tender, outcome,
                        transactionProcessingListenerWrappedForSaf);
            }

            // True only when the subclass sent a request; completion then comes from the wrapped
            // listener when the response arrives.
            if (!flowContinued) {
                processorLogger.debug("emvupdate skipped: {}", step);
                outcome.reverseFinished();
                transactionProcessingListener.transactionDidComplete(transaction, tender, outcome);
            } else {
                processorLogger.debug("emvupdate went online: wait for response");
            }
        }
    }

    /**
     * Sends the chosen EMV step online. Returns whether a request is now pending; false makes
     * completeEmvUpdate complete the outcome locally.
     */
    abstract boolean handleEmvNextStep(EmvNextStep step, ECLSignatureData signatureDataFromTerminal,
                                       Transaction transaction, Tender tender, ECLEmvCardTransactionOutcome outcome,
                                       ECLTransactionProcessingListener transactionProcessingListener);

    /**
     * Hook run in prvProcessTransaction after the linked-refund check; returning true stops
     * processing there.
     */
    protected boolean handleAccountSpecific(BaseAccount account, Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        return false;
    }

    /**
     * Hook run in prvContinueTransaction before the tax and signature checks; returning true ends
     * that pass.
     */
    protected boolean handleBeforeAuthorization(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        return false;
    }

    /**
     * Hook run after handleAccountSpecific and just before startTransaction.
     */
    protected boolean handleBeforeRefund(BaseAccount account, Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        return false;
    }

    /**
     * Returns false for every transaction that is not a LinkedRefundTransaction, so normal
     * processing goes on.
     */
    protected boolean processLinkedRefund(BaseAccount account, Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        boolean isLinkedRefund = transaction instanceof LinkedRefundTransaction;
        if (isLinkedRefund) {
            return handleLinkedRefund(account, (LinkedRefundTransaction) transaction, tender, transactionProcessingListener);
        }
        return false;
    }

    /**
     * Always returns true, so prvProcessTransaction stops whichever branch runs. A missing
     * original identifier fails the refund. A missing original AID triggers a lookup of the
     * original transaction. With both present, the refund starts on a new thread.
     */
    protected boolean handleLinkedRefund(BaseAccount account, LinkedRefundTransaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        String identifier = transaction.getOriginalTransactionIdentifier();
        String aid = transaction.getOriginalTransactionAid();
        // The identifier check comes first, since lookUpOriginalTransaction needs the identifier
        // to search.
        if (ECLStringUtil.isNullOrEmpty(identifier, true)) {
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionMissingOriginalTransactionId));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
        } else if (ECLStringUtil.isNullOrEmpty(aid, true)) {
            lookUpOriginalTransaction(account, transaction, tender, transactionProcessingListener);
        } else {
            processLinkedRefundAsync(account, transaction, tender, transactionProcessingListener);
        }
        return true;
    }

    /**
     * Sends the authorization request online. Returns whether a request was created; false makes
     * performAuthorization fail the transaction with ECLTransactionFailure.
     */
    abstract boolean authorizeOnline(Transaction transaction, Tender tender, ECLCardReaderAttributes cardReaderAttributes,
                                     ECLTransactionProcessingListener transactionProcessingListener);

    /**
     * Sends an online EMV reversal. Returns whether a request was created; false makes
     * reverseEmvTransaction complete with ECLTransactionRequestBad.
     */
    abstract boolean completeEmvOnline(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener transactionProcessingListener);

    /**
     * Returns false for non-token transactions so authorization proceeds. A get-token transaction
     * is marked send-attempted first; a card tender then reports online authorization progress and
     * delegates to handleGetTokenOnline, whose result is returned. Any other tender fails with
     * ECLTransactionFailure and returns true.
     */
    protected boolean handleGetToken(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        if (transaction instanceof GetTokenTransaction) {
            GetTokenTransaction getTokenTransaction = (GetTokenTransaction) transaction;
            // Marked before the tender check, so even a failed get-token counts as sent when
            // handleSignature looks at it on re-entry.
            transaction.markSendAttempted();
            if (tender instanceof CardTender) {
                boolean hasEmvData = tender.hasEmvData();
                ECLTransactionProgress transactionProcessingProgress = ECLTransactionProgressUtil.getAuthorizationProgress(true, hasEmvData);
                transactionProcessingListener.transactionProgress(transactionProcessingProgress, transaction, tender);
                ECLCardReaderAttributes cardReaderAttributes = resolveCardReaderAttributes(transactionProcessingListener);
                return handleGetTokenOnline(getTokenTransaction, (CardTender) tender, cardReaderAttributes, transactionProcessingListener);
            }
            // Non-card tenders cannot be tokenized here, so they fail at once.
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the get-token request online; its boolean is returned as is from handleGetToken to
     * prvContinueTransaction.
     */
    abstract boolean handleGetTokenOnline(GetTokenTransaction transaction, CardTender cardTender, ECLCardReaderAttributes cardReaderAttributes,
                                          ECLTransactionProcessingListener transactionProcessingListener);

    /**
     * Run at the start of authorization: force cancel is turned off for the transaction, and a
     * tokenized card whose transaction is not yet finished is moved to its transaction state. Null
     * arguments make this a no-op.
     */
    protected void prepareTransaction(Transaction transaction, Tender tender) {
        if (transaction != null && tender != null) {
            transaction.setAllowForceCancel(false);
            if (tender.isTokenizedCard() && !transaction.getState().isFinished()) {
                transaction.setStateToTransactionState();
            }
        }
    }

    /**
     * Returns true when the account has no currency yet and a background retrieval has taken over
     * the flow; the caller must stop. On success, from the network or from cache, startTransaction
     * runs on yet another new thread. On failure the transaction fails with
     * ECLAccountFailedToInitialize wrapping the retrieval error.
     */
    protected boolean retrieveCurrencyIfMissing(final Transaction transaction, final Tender tender,
                                                final ECLTransactionProcessingListener transactionProcessingListener,
                                                final BaseAccount account) {
        if (account.getCurrency() == null) {
            processorLogger.info("prvProcessTransaction but default currency not retrieved. Calling to retrieve");
            // The retrieval runs on its own thread so prvProcessTransaction can return without
            // blocking on account information.
            Thread accountInfoRetrievalThread = new Thread(() -> {
                account.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
                    @Override
                    public void accountInformationRetrievalDidSucceed(ECLAccountInterface accountInterface, ECLAccountInformation accountInformation) {
                        processorLogger.info("prvProcessTransaction: retrieved currency");
                        // Resuming through startTransaction repeats the currency check against the
                        // newly retrieved currency before continuing.
                        new Thread(() -> startTransaction(account, transaction, tender, transactionProcessingListener)).start();
                    }

                    @Override
                    public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface accountInterface, ECLAccountInformation accountInformation) {
                        processorLogger.info("prvProcessTransaction: retrieved currency using account information obtained from cache");
                        new Thread(() -> startTransaction(account, transaction, tender, transactionProcessingListener)).start();
                    }

                    @Override
                    public void accountInformationRetrievalDidFail(ECLAccountInterface accountInterface, ECCError error) {
                        processorLogger.info("prvProcessTransaction: failed to retrieve currency");
                        ECLCommerceError errorRet = ECLCommerceError.error(ECLCommerceError.Codes.ECLAccountFailedToInitialize, error);
                        List<ECCError> errors = Collections.singletonList((ECCError) errorRet);
                        transactionProcessingListener.transactionDidFail(transaction, tender, errors);
                    }
                });
            });
            accountInfoRetrievalThread.start();
            // True means the retrieval thread has started and owns the transaction from here;
            // false means the currency was already known.
            return true;
        }
        return false;
    }

    /**
     * Fails early on a currency mismatch; otherwise reports STARTING progress and continues the
     * transaction on the current thread.
     */
    protected void startTransaction(BaseAccount account, Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        if (isWrongCurrency(account, transaction, tender, transactionProcessingListener)) return;

        transactionProcessingListener.transactionProgress(ECLTransactionProgress.STARTING, transaction, tender);
        prvContinueTransaction(transaction, tender, transactionProcessingListener);
    }

    /**
     * A transaction with no currency code always passes; one whose code is not the account's
     * currency fails with ECLTransactionValidationWrongCurrency and returns true.
     */
    protected boolean isWrongCurrency(BaseAccount account, Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        if (transaction.getCurrencyCode() != null && transaction.getCurrencyCode() != account.getCurrency()) {
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationWrongCurrency));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the account has been collected; callers such as resolveExtraChargeType
     * then fall back to their defaults.
     */
    protected ECLAccountInformation getAccountInformationFromAccount() {
        ECLAccountInformation accountInfo = null;
        ECLAccountInterface account = accountWeakReference.get();
        if (account != null) {
            accountInfo = account.getAccountInformation();
        }
        return accountInfo;
    }

    /**
     * Returns null when the account has been collected; handleFlatServiceFee treats null as an
     * invalid terminal configuration.
     */
    protected ECLTerminalConfiguration getTerminalConfigurationFromAccount() {
        ECLTerminalConfiguration terminalConfiguration = null;
        ECLAccountInterface account = accountWeakReference.get();
        if (account != null) {
            terminalConfiguration = account.getTerminalConfiguration();
        }
        return terminalConfiguration;
    }

    /**
     * Tells SAF that an online request succeeded.
     */
    protected void reportOnlineSuccess() {
        storeAndForward.onlineSucceeded();
    }

    /**
     * The wrapped listener is used for every online request here (authorization, EMV completion
     * and update, signature) so SAF sees the online results.
     */
    private ECLTransactionProcessingListener wrapListenerForSaf(ECLTransactionProcessingListener listener) {
        return storeAndForward.wrapListener(this, listener);
    }

    /**
     * Prefers the active card reader listener's attributes, then a listener that provides
     * attributes itself, and otherwise returns null.
     */
    private ECLCardReaderAttributes resolveCardReaderAttributes(ECLTransactionProcessingListener transactionProcessingListener) {
        ECLCardReaderAttributes cardReaderAttributes = null;
        if (cardReaderListener != null) {
            cardReaderAttributes = cardReaderListener.getCardReaderAttributes();
        } else if (transactionProcessingListener instanceof CardReaderAttributesProvider) {
            cardReaderAttributes = ((CardReaderAttributesProvider) transactionProcessingListener).getCardReaderAttributes();
        }
        return cardReaderAttributes;
    }

    /**
     * Final step of prvContinueTransaction. The choice between SAF offline and online is made once
     * from defaultDigest and drives both the progress reported and the path taken. Offline results
     * reach the listener synchronously through authorizeOffline; online results come later through
     * the SAF-wrapped listener.
     */
    protected void performAuthorization(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        prepareTransaction(transaction, tender);

        ECLCardReaderAttributes cardReaderAttributes = resolveCardReaderAttributes(listener);

        if (transaction != null) {
            // Marked before sending so handleSignature can tell, on re-entry, that authorization
            // has already been attempted.
            transaction.markSendAttempted();
        }

        // The offline mode is read once, so the progress event and the path below always agree
        // even if SAF changes state meanwhile.
        boolean offline = defaultDigest();

        // The first argument means online, so an offline authorization reports offline progress;
        // the second reflects whether the tender carries EMV data.
        ECLTransactionProgress transactionProcessingProgress = ECLTransactionProgressUtil.getAuthorizationProgress(!offline,
                tender != null && tender.hasEmvData());
        listener.transactionProgress(transactionProcessingProgress, transaction, tender);
        if (offline) {
            processorLogger.debug("transaction: going offline");
            if (transaction != null) {
                transaction.markOfflineAttempted();
            }
            authorizeOffline(transaction, tender, cardReaderAttributes, listener);
        } else {
            processorLogger.debug("transaction: going online");
            // If no request could be created, the failure goes to the unwrapped listener, so SAF
            // does not see it as an online result.
            boolean requestCreated = authorizeOnline(transaction, tender, cardReaderAttributes, wrapListenerForSaf(listener));
            if (!requestCreated) {
                processorLogger.error("failed to create request");
                List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
                listener.transactionDidFail(transaction, tender, errors);
            }
        }
    }

    /**
     * Outcome lookup in priority order: the card reader listener's stored outcome, then a listener
     * that can map the transaction to an outcome, otherwise null.
     */
    private ECLTransactionOutcome resolveOutcome(Transaction transaction, ECLTransactionProcessingListener processingListener) {
        ECLTransactionOutcome outcome = null;
        if (cardReaderListener != null) {
            outcome = cardReaderListener.getOutcome();
        } else if (processingListener instanceof TransactionOutcomeMapper) {
            TransactionOutcomeMapper transactionOutcomeMapper = (TransactionOutcomeMapper) processingListener;
            outcome = transactionOutcomeMapper.toOutcome(transaction);
        }
        return outcome;
    }

    /**
     * Returns true only for a card transaction that has already been sent and whose account
     * configuration needs a digital signature. Offline-attempted transactions complete with the
     * stored outcome marked SAF-finished; online ones pass the tender's signature to
     * handleSignatureData.
     */
    protected boolean handleSignature(Transaction transaction, Tender tender, ECLTransactionProcessingListener processingListener) {
        if (tender.isCard()) {
            CardTender cardTender = (CardTender) tender;
            // Before the first send this check fails, so the first pass through
            // prvContinueTransaction goes on to authorization rather than signature handling.
            if (transaction.wasSendAttempted() && cardTender.doesAccountConfigurationRequiresDigitalSignature()) {
                if (transaction.wasOfflineAttempted()) {
                    processorLogger.debug("signature going offline");
                    ECLTransactionOutcome outcome = resolveOutcome(transaction, processingListener);
                    if (null != outcome) {
                        outcome.storeAndForwardFinished();
                        processingListener.transactionDidComplete(transaction, tender, outcome);
                    } else {
                        processorLogger.error("signature: no outcome");
                    }

                    // Returns true on the offline path even when no outcome was found, so the flow
                    // stops after only an error log.
                    return true;
                } else {
                    processorLogger.debug("signature going online");
                    return handleSignatureData(cardTender.getDigitalSignature(), transaction, tender, processingListener);
                }
            }
        }
        return false;
    }

    /**
     * Returns true whenever it has handled the flow: asking for a missing signature, updating an
     * EMV outcome, or sending the signature for a non-EMV outcome. Returns false only when no
     * outcome can be found, which lets prvContinueTransaction carry on.
     */
    private boolean handleSignatureData(ECLSignatureData signatureData, Transaction transaction, Tender tender, ECLTransactionProcessingListener listener) {
        if (null != signatureData) {
            ECLTransactionProcessingListener listenerToUse = listener;
            // The card reader listener, when present, is used both to find the outcome and to
            // receive the results, so it stays between the processor and the caller.
            if (cardReaderListener != null) {
                listenerToUse = cardReaderListener;
            }
            ECLTransactionOutcome outcome = resolveOutcome(transaction, listenerToUse);
            if (null == outcome) {
                processorLogger.error("no outcome for signature");
                // Returning false here lets prvContinueTransaction go on with its later steps
                // instead of stopping.
                return false;
            } else {
                if (outcome instanceof ECLEmvCardTransactionOutcome) {
                    updateEmvTransaction(transaction, tender, (ECLEmvCardTransactionOutcome) outcome, listenerToUse);
                } else {
                    handleSignatureOutcome(transaction, tender, listenerToUse, signatureData, outcome);
                }
            }
        } else {
            // No signature data yet: the caller is asked for it and the signature step will run
            // again on the next continue.
            listener.shouldProvideInformation(transaction, tender, transaction, tender);
        }
        return true;
    }

    /**
     * Sends the signature online. Returns whether a request is pending; false makes
     * handleSignatureOutcome complete locally with a signature-cancelled error.
     */
    abstract boolean handleSignatureOnline(Transaction transaction, Tender tender,
                                           ECLTransactionProcessingListener processingListener,
                                           ECLSignatureData signatureData, ECLTransactionOutcome outcome);

    /**
     * Starts from true and clears it in these cases: SAF not enabled; a transaction that does not
     * require a card reader by default; linked refunds with a credit tender; void, pre-auth
     * increment, complete and delete, lodging reset, tip adjust and OCT funding; and card tenders
     * with manually keyed data. For example a VOID with a swiped card needs no reader, while a
     * type not listed here with a card tender lacking keyed data does.
     */
    private boolean requiresCardReader(Transaction transaction, ECLTenderInterface tender) {
        boolean requires = true;
        if (getTransactionTypes()) {
            requires = false;
        } else if (!transaction.requireCardReaderByDefault()) {
            requires = false;
        } else {
            ECLTransactionType type = transaction.getType();
            // Only linked refunds to a credit card skip the reader; other linked refunds fall
            // through to the manual-keyed check at the end.
            if (type == ECLTransactionType.LINKED_REFUND && tender.isCreditCard()) {
                requires = false;
            } else if (type == ECLTransactionType.VOID) {
                requires = false;
            } else if (type == ECLTransactionType.PRE_AUTH_INCREMENT) {
                requires = false;
            } else if (type == ECLTransactionType.PRE_AUTH_COMPLETE) {
                requires = false;
            } else if (type == ECLTransactionType.PRE_AUTH_DELETE) {
                requires = false;
            } else if (type == ECLTransactionType.RESET_LODGING_DATA) {
                requires = false;
            } else if (type == ECLTransactionType.TIP_ADJUST) {
                requires = false;
            } else if (type == ECLTransactionType.OCT_FUNDING){
                requires = false;
            } else if (tender instanceof CardTender) {
                CardTender ct = (CardTender) tender;
                if (ct.hasManualKeyedCardData()) {
                    requires = false;
                }
            }
        }
        return requires;
    }

    /**
     * Returns true after failing a tax-inclusive currency transaction whose subtotal minus tax is
     * negative or cannot be computed. For example a subtotal of 1000 with tax 1200 gives -200 and
     * fails, while tax 200 gives 800 and passes.
     */
    private boolean validateTaxInclusive(Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        if (transaction instanceof CurrencyTransaction) {
            CurrencyTransaction currencyTransaction = (CurrencyTransaction) transaction;
            if (currencyTransaction.getIsTaxInclusive()) {
                // A null difference fails the same way as a negative one, with
                // ECLTransactionTaxAmountExceedsBaseAmount.
                ECLMoney taxInclusiveAmount = ECLMoneyUtil.subtract(currencyTransaction.getSubtotal(), currencyTransaction.getTax());
                if (taxInclusiveAmount == null || taxInclusiveAmount.getAmount() < 0) {
                    processorLogger.error("tax amount exceeds tax inclusive base amount");
                    List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTaxAmountExceedsBaseAmount));
                    transactionProcessingListener.transactionDidFail(transaction, tender, errors);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps three known exception types to account or terminal error codes and any other exception
     * to ECLOperationNotSupported; exactly one failure is always reported.
     */
    protected void handleException(Exception e, Transaction transaction, Tender tender, ECLTransactionProcessingListener transactionProcessingListener) {
        processorLogger.error("exception thrown:" + e.getMessage());

        if (e instanceof CredentialsInvalidException) {
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
        } else if (e instanceof VendorInfoInvalidException) {
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidVendorInfo));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
        } else if (e instanceof TerminalNotInitializedException) {
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
        } else {
            List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
            transactionProcessingListener.transactionDidFail(transaction, tender, errors);
        }
    }

    /**
     * Performs the network card eligibility lookup. Returns whether it was handled; false makes
     * rejectEligibilityLookup report ECLTransactionRequestBad.
     */
    protected abstract boolean performCardLookupAbstract(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener,
                                                         ECLCardEligibilityLookupData additionalProperties, ECLTransactionSearchResult searchResult,
                                                         EnumSet<ECLCardEligibilityLookupType> additionalPropertiesLookupTypes,
                                                         CardEligibilityListener additionalPropertiesLookupListener);

    /**
     * Performs the network BIN lookup; rejectCardLookup calls it only when SAF is not authorizing
     * offline.
     */
    abstract void performBinLookupAbstract(CurrencyTransaction transaction, Tender tender, ECLTransactionProcessingListener listener,
                                           ECLCardLookupData cardLookupData, BinLookupCallback binLookupListener);

    /**
     * While SAF authorizes offline, no BIN lookup is made: the tender is marked as having handled
     * the result, so the flow does not wait for it, and the callback gets
     * ECLOfflineTransactionNotSupported.
     */
    @Override
    void rejectCardLookup(CurrencyTransaction transaction, CardTender tender, ECLTransactionProcessingListener listener,
                          ECLCardLookupData cardLookupData, BinLookupCallback binLookupListener) {
        if (defaultDigest()) {
            processorLogger.debug("bin lookup - skip when SAF authorizing offline");
            tender.setDidHandleBinLookupResult(true);
            binLookupListener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLOfflineTransactionNotSupported));
        } else {
            performBinLookupAbstract(transaction, tender, listener, cardLookupData, binLookupListener);
        }
    }

    /**
     * The fixed-amount service fee bypasses both SAF checks because it needs no network call.
     * Every other lookup is refused when SAF is not enabled or is authorizing offline. Past those
     * checks, started progress is reported and the flat fee is tried first, then the subclass
     * lookup, and ECLTransactionRequestBad is reported if neither handled the request.
     */
    @Override
    void rejectEligibilityLookup(Transaction transaction, CardTender tender, ECLTransactionProcessingListener listener,
                                 ECLCardEligibilityLookupData additionalProperties,
                                 ECLTransactionSearchResult searchResult,
                                 EnumSet<ECLCardEligibilityLookupType> additionalPropertiesLookupTypes,
                                 CardEligibilityListener additionalPropertiesLookupListener) {
        ECLExtraChargeType extraChargeType = resolveExtraChargeType(additionalProperties);
        boolean isFlatServiceFeeSet = isFlatServiceFeeSet(additionalPropertiesLookupTypes, extraChargeType);
        if (isFlatServiceFeeSet) {
            processorLogger.debug("card lookup - will be skipping for flat service fee");
        } else {
            // Both refusals go to the lookup callback, not the transaction listener, so the
            // transaction itself is not failed by a refused lookup.
            if (getTransactionTypes()) {
                processorLogger.debug("card lookup - skip when SAF uploading");
                additionalPropertiesLookupListener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLOfflineTransactionNotSupported));
                return;
            }
            if (defaultDigest()) {
                processorLogger.debug("card lookup - skip when SAF authorizing offline");
                additionalPropertiesLookupListener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLOfflineTransactionNotSupported));
                return;
            }
        }
        processorLogger.debug("card lookup - requesting");
        listener.transactionProgress(ECLTransactionProgress.CARD_ELIGIBILITY_LOOKUP_STARTED, transaction, tender);
        //Flat Service Fee
        boolean handled = handleFlatServiceFee(transaction, tender, listener, additionalProperties, additionalPropertiesLookupTypes,
                additionalPropertiesLookupListener);

        // handleFlatServiceFee returns true for the flat fee case even when it fails on bad
        // configuration, so the network lookup never runs for it.
        if (!handled) {
            handled = performCardLookupAbstract(transaction, tender, listener, additionalProperties, searchResult, additionalPropertiesLookupTypes,
                    additionalPropertiesLookupListener);
        }

        if (!handled) {
            additionalPropertiesLookupListener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
        }
    }

    /**
     * Answers a lookup for only the fixed-amount service fee from the terminal configuration. For
     * example a fixed fee of 150 on a transaction total of 2000 gives base 2000, extra charge 150,
     * and a total from ECLMoneyUtil.add of the fee and the base, all in the fee's currency.
     * Returns true whenever the flat fee applies, even when the configuration is missing and the
     * transaction fails.
     */
    protected boolean handleFlatServiceFee(Transaction transaction, Tender tender, ECLTransactionProcessingListener listener,
                                           ECLCardEligibilityLookupData additionalProperties,
                                           EnumSet<ECLCardEligibilityLookupType> additionalPropertiesLookupTypes,
                                           CardEligibilityListener additionalPropertiesLookupListener) {
        ECLExtraChargeType extraChargeType = resolveExtraChargeType(additionalProperties);

        if (isFlatServiceFeeSet(additionalPropertiesLookupTypes, extraChargeType)) {
            processorLogger.debug("card lookup - skip for flat service fee");
            ECLTerminalConfiguration terminalConfiguration = getTerminalConfigurationFromAccount();
            // Missing terminal configuration or service fee preference fails the whole transaction
            // with ECLTransactionInvalidTerminalConfiguration, not only the lookup.
            if (terminalConfiguration != null && terminalConfiguration.getServiceFeePreference() != null) {
                ECLMoney serviceFeeAmount = terminalConfiguration.getServiceFeePreference().getServiceFeeFixedAmount();
                // Taken from the transaction total or refund amount; other transaction kinds give
                // 0, so the base is 0 and the total comes from the fee alone.
                long baseAmount = getTransactionAmount(transaction);
                ECLMoney totalSaleAmount = ECLMoneyUtil.add(serviceFeeAmount, baseAmount);
                ECLMoney baseAmountECLMoney = new ECLMoney(serviceFeeAmount.getCurrencyCode(), baseAmount);
                ECLExtraChargeLookupOutcome outcome = new ECLExtraChargeLookupOutcome.Builder()
                        .allowExtraCharge(true)
                        .extraChargeType(ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT)
                        .baseAmount(baseAmountECLMoney)
                        .totalAmount(totalSaleAmount)
                        .extraChargeAmount(serviceFeeAmount)
                        .build();

                ECLCardEligibilityInfo result = new ECLCardEligibilityInfo(outcome, null);
                additionalPropertiesLookupListener.onEligibility(result);
            } else {
                processorLogger.error("terminal configuration invalid ");
                List<ECCError> errors = Collections.singletonList((ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration));
                listener.transactionDidFail(transaction, tender, errors);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the type is the fixed-amount service fee and SERVICE_FEE is the single lookup
     * type requested; adding any other lookup type sends the request to the network path.
     */
    private boolean isFlatServiceFeeSet(EnumSet<ECLCardEligibilityLookupType> additionalPropertiesLookupTypes, ECLExtraChargeType extraChargeType) {
        return extraChargeType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT &&
                additionalPropertiesLookupTypes.size() == 1 &&
                additionalPropertiesLookupTypes.contains(ECLCardEligibilityLookupType.SERVICE_FEE);
    }

    /**
     * Explicit lookup data always wins; otherwise the account's supported type is used, and NONE
     * is returned when neither the data nor the account information is available.
     */
    private ECLExtraChargeType resolveExtraChargeType(ECLCardEligibilityLookupData additionalProperties) {
        ECLExtraChargeType extraChargeType = ECLExtraChargeType.NONE;
        if (additionalProperties != null) {
            extraChargeType = additionalProperties.getExtraChargeLookupType();
        } else {
            ECLAccountInformation accountInformation = getAccountInformationFromAccount();
            if (accountInformation != null) {
                extraChargeType = accountInformation.getSupportedExtraChargeType();
            }
        }

        return extraChargeType;
    }

    protected List<Transport.HttpHeader> createGetTokenTransaction2() {
        return null;
    }

    /**
     * Sends a signature for a non-EMV outcome through the SAF-wrapped listener. A cancelled
     * signature is only logged and still sent. If the subclass sent no request, the outcome is
     * marked as signature-sent with a signature-cancelled error and completed at once through the
     * unwrapped listener.
     */
    protected void handleSignatureOutcome(Transaction transaction, Tender tender,
                                          ECLTransactionProcessingListener transactionProcessingListener,
                                          ECLSignatureData signatureData, ECLTransactionOutcome outcome) {
        if (signatureData.isCancelled()) {
            processorLogger.info("signature was cancelled");
        }

        // False means no request is pending, so the outcome must be completed here or the caller
        // would never hear back.
        if (!handleSignatureOnline(transaction, tender, wrapListenerForSaf(transactionProcessingListener),
                signatureData, outcome)) {
            outcome.setSignatureSent(true);
            outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSignatureCancelled));
            transactionProcessingListener.transactionDidComplete(transaction, tender, outcome);
        }
    }

    /**
     * Passes the transaction's language to the card reader listener, and only when a listener
     * exists and the language has a value.
     */
    private void applyAccountDetails(Transaction transaction) {
        if (cardReaderListener != null) {
            ECLLanguageInformation languageInformation = transaction.getLanguageInformation();
            if (ECLLanguageUtils.hasLanguageValue(languageInformation)) {
                // A new object built from just the language and country code is passed, so the
                // reader gets only those two values.
                ECLLanguageInformation newLanguageInformation = new ECLLanguageInformation(languageInformation.getLanguageCode(), languageInformation.getCountryCode());
                cardReaderListener.setCurrentLanguage(newLanguageInformation);
            }
        }
    }

    /**
     * Cancel is allowed at any stage; the three-argument startTransaction override decides whether
     * it goes through the card reader listener or straight to the listener.
     */
    @Override
    public boolean isCancelTransactionAllowed() {
        return true;
    }

    /**
     * CurrencyTransaction is tested before RefundTransaction, so a transaction matching both uses
     * its total. A transaction of neither kind gives 0.
     */
    private long getTransactionAmount(Transaction transaction) {
        long baseAmount = 0L;
        if (transaction instanceof CurrencyTransaction) {
            baseAmount = totalAmount((CurrencyTransaction) transaction);
        } else if (transaction instanceof RefundTransaction) {
            RefundTransaction refundTransaction = (RefundTransaction) transaction;
            baseAmount = refundAmount(refundTransaction);
        }
        return baseAmount;
    }

    /**
     * Used only for the flat service fee base, in the same units as the fee amount.
     */
    private long refundAmount(RefundTransaction refundTransaction) {
        return refundTransaction.getAmount().getAmount();
    }

    private long totalAmount(CurrencyTransaction currencyTransaction) {
        return currencyTransaction.getTotal().getAmount();
    }
}
