/*
 * Sits between the transaction processor and a downstream listener and turns processing events
 * into terminal UI prompts: payment type, EMV application, surcharge, DCC, AVS ZIP, card-present
 * check, manual key entry, signature, and status messages. Each prompt gets an inner listener
 * whose answer is mostly posted through the dispatcher and then handed to the processor's callback
 * listener, to continueProcessingTransaction, or to notifyTransactionFailure. Most events are also
 * forwarded to nextListener, with the controller's own transaction in place of the one passed in.
 * Two fields are shared mutable state: outcome, which setOutcome must fill before a result or
 * signature screen is shown, and cardReadStatus, which showCardReadPrompt clears, onCardReadStatus
 * sets, and the card-removal prompts read. Displays that must wait for the card to leave the
 * reader go through the CardRemovalHandler.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.ECLCardReaderTransactionDetails.ManualCardData;
import com.fenterio.commerce.ECLCommerceError.Codes;
import com.fenterio.commerce.cardreader.CardReadStatus;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLDisplayMessagePayload;
import com.fenterio.commerce.ui.ECLEmvApplicationSelectionPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload;
import com.fenterio.commerce.ui.ECLNumberInputPayload.NumberInputType;
import com.fenterio.commerce.ui.ECLSurchargeConfirmationPayload;
import com.fenterio.commerce.ui.ECLUiFramework;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class TransactionUiController extends ECLTransactionProcessingListener {
    private static final CommerceLogger LOG = CommerceLogger.getLogger(TransactionUiController.class);

    /**
     * Display time in milliseconds for the approved, declined and cancelled messages.
     */
    private static final int MESSAGE_DURATION_MS = 2000;
    /**
     * Display time in milliseconds for the card-read status messages shown by onCardReadStatus.
     */
    private static final int STATUS_DURATION_MS = 2000;

    private final ECLTransactionProcessorInterface transactionProcessor;
    private final ECLDispatcher dispatcher;
    private final CardReaderToTransactionListener cardReaderListener;
    private final ECLTransactionProcessingListener nextListener;
    private final ECLUiFramework uiFramework;
    private final CardRemovalHandler uiScheduler;
    private final ECLTransactionInterface transaction;
    /**
     * Not final and not set by either constructor; it stays null until setOutcome is called, and
     * showTransactionResult and MessageDisplayListener read it.
     */
    private ECLTransactionOutcome outcome;
    /**
     * Last status reported by the card reader for the current read. showCardReadPrompt resets it
     * to null, and it is passed to promptForCardRemoval.
     */
    private CardReadStatus cardReadStatus;

    TransactionUiController(ECLDispatcher dispatcher,
            ECLTransactionProcessorInterface transactionProcessor,
            CardReaderToTransactionListener cardReaderListener,
            ECLTransactionProcessingListener nextListener,
            ECLUiFramework uiFramework,
            ECLTransactionInterface transaction) {
    	// Package-private shortcut that builds a CardRemovalHandler from the same uiFramework, so
    	// deferred displays and direct displays reach the same UI.
    	this(dispatcher, transactionProcessor, cardReaderListener, nextListener, uiFramework, transaction,
    			new CardRemovalHandler(uiFramework));
    }

    /**
     * Public variant that takes the CardRemovalHandler directly; all other collaborators are
     * stored unchanged.
     */
    public TransactionUiController(ECLDispatcher dispatcher,
                          ECLTransactionProcessorInterface transactionProcessor,
                          CardReaderToTransactionListener cardReaderListener,
                          ECLTransactionProcessingListener nextListener,
                          ECLUiFramework uiFramework,
                          ECLTransactionInterface transaction,
                          CardRemovalHandler uiScheduler) {
        this.dispatcher = dispatcher;
        this.transactionProcessor = transactionProcessor;
        this.cardReaderListener = cardReaderListener;
        this.nextListener = nextListener;
        this.uiFramework = uiFramework;
        this.uiScheduler = uiScheduler;
        this.transaction = transaction;
    }

    @Override
    public void needsPaymentAccountTypeSelection(final ECLTransactionInterface transaction,
                                                 final ECLTenderInterface tender,
                                                 EnumSet<ECLTransactionPaymentAndAccountType> allowablePaymentAndAccountTypes,
                                                 final ECLTransactionProcessingCallbackListener callbackListener) {
        // The allowed set is reduced to credit versus debit, and either debit account counts as
        // debit. For example, {DEBIT_SAVINGS} gives allowCredit false and allowDebit true, so no
        // prompt is shown and DEBIT_SAVINGS is chosen below.
        boolean allowCredit = allowablePaymentAndAccountTypes.contains(ECLTransactionPaymentAndAccountType.CREDIT);
        boolean allowDebitChecking = allowablePaymentAndAccountTypes.contains(ECLTransactionPaymentAndAccountType.DEBIT_CHECKING);
        boolean allowDebitSavings = allowablePaymentAndAccountTypes.contains(ECLTransactionPaymentAndAccountType.DEBIT_SAVINGS);
        boolean allowDebit = (allowDebitChecking) || (allowDebitSavings);

        // An empty set, or one with none of the three known types, fails the tender with
        // ECLTransactionInvalidPaymentType. The callback listener is never called on this path.
        if ((!allowCredit) && (!allowDebit)) {
            notifyTransactionFailure(tender, new ECLCommerceError(Codes.ECLTransactionInvalidPaymentType));
        } else if ((allowCredit) && (allowDebit)) {
            uiFramework.displayPaymentTypeSelectionPrompt(transaction.getLanguageInformation(),
                                                          new PaymentTypeListener(transaction, tender, callbackListener));
        } else {
            ECLTransactionPaymentAndAccountType paymentAndAccountType;

            // Exactly one side is allowed here. Credit is chosen if allowed; otherwise checking
            // wins over savings when both debit accounts are allowed.
            if (allowCredit) {
                paymentAndAccountType = ECLTransactionPaymentAndAccountType.CREDIT;
            } else if (allowDebitChecking) {
                paymentAndAccountType = ECLTransactionPaymentAndAccountType.DEBIT_CHECKING;
            } else {
                paymentAndAccountType = ECLTransactionPaymentAndAccountType.DEBIT_SAVINGS;
            }

            callbackListener.setTransactionPaymentAndAccountInfo(transaction, tender, paymentAndAccountType);
        }
    }

    /**
     * Receives the shopper's credit/debit choice from the payment-type prompt and passes it to the
     * processor's callback listener.
     */
    class PaymentTypeListener extends ECLGeneralOperationListenerDefaultImplementation {

        private final ECLTransactionInterface transaction;
        private final ECLTenderInterface tender;
        private final ECLTransactionProcessingCallbackListener callbackListener;

        public PaymentTypeListener(ECLTransactionInterface transaction,
                                   ECLTenderInterface tender,
                                   ECLTransactionProcessingCallbackListener callbackListener) {
            this.tender = tender;
            this.callbackListener = callbackListener;
            this.transaction = transaction;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            // Posted to the dispatcher so the callback runs on the dispatcher rather than on the
            // UI framework's calling thread.
            dispatcher.postRunnable(() -> {
                ECLTransactionPaymentAndAccountType paymentAndAccountType;

                if (progress == ECLTransactionProgress.PAYMENT_TYPE_SELECTION_CREDIT_SELECTED) {
                    paymentAndAccountType = ECLTransactionPaymentAndAccountType.CREDIT;
                } else if (progress == ECLTransactionProgress.PAYMENT_TYPE_SELECTION_DEBIT_SELECTED) {
                    // A debit choice always maps to DEBIT_CHECKING; the prompt offers no savings
                    // option.
                    paymentAndAccountType = ECLTransactionPaymentAndAccountType.DEBIT_CHECKING;
                } else {
                    // Any other progress value, such as a cancel, fails the tender with the error
                    // from the UI. A null error becomes a generic ECLTransactionFailure in
                    // notifyTransactionFailure.
                    notifyTransactionFailure(tender, error);
                    return;
                }

                callbackListener.setTransactionPaymentAndAccountInfo(transaction, tender, paymentAndAccountType);
            });
        }
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypesToBeSearched) {
        // Pure pass-through; this controller shows nothing while devices are searched.
        this.nextListener.uponSearchingDevices(connectionTypesToBeSearched);
    }

    @Override
    public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        LOG.debug("TransactionUiController: transactionDidComplete");

        // The result screen is skipped when a signature is needed and the card tender either still
        // requires a digital signature or already holds one. In those cases the result was shown
        // earlier on the signature path, through shouldProvideInformation.
        if (outcome.isSignatureNeeded() && tender instanceof CardTender) {
            CardTender cardTender = (CardTender) tender;

            if (cardTender.isDigitalSignatureRequired() || cardTender.getDigitalSignature() != null) {
                LOG.debug("TransactionUiController: transactionDidComplete - auth result already displayed");
            } else {
                showTransactionResult(tender);
            }
        } else {
            showTransactionResult(tender);
        }
    
        // Forwarded on every path, whether or not a message was shown. The controller's own
        // transaction replaces the argument.
        this.nextListener.transactionDidComplete(this.transaction, tender, outcome);
    }

    /**
     * Reads the outcome field set by setOutcome, not any outcome parameter, so setOutcome must
     * have been called first. It also casts the tender to CardTender for the follow-up listener.
     */
    private void showTransactionResult(ECLTenderInterface tender) {
        String transactionResult;

        // Partial approval is tested before isApproved, so a partially approved outcome gets its
        // own message even if isApproved is also true.
        if (outcome.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
            transactionResult = "PartiallyApproved";
        } else if (outcome.isApproved()) {
            transactionResult = "Approved";
        } else {
            transactionResult = "Declined";
        }

        String messageText = StringManager.getString(transactionResult, transaction.getLanguageInformation());
        ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(messageText, MESSAGE_DURATION_MS);
        // The message is deferred until the card has been removed. Its MessageDisplayListener may
        // chain into signature capture once the message finishes.
        uiScheduler.displayWhenCardIsRemoved(() -> uiFramework.displayMessage(displayMessagePayload,
                transaction.getLanguageInformation(), new MessageDisplayListener(transaction, (CardTender) tender)));
    }

    /**
     * Runs after the result message. If the tender still needs a digital signature, it opens
     * signature capture with the outcome held at that moment.
     */
    class MessageDisplayListener extends ECLGeneralOperationListenerDefaultImplementation {
        private final ECLTransactionInterface transaction;
        private final CardTender cardTender;

        MessageDisplayListener(ECLTransactionInterface transaction, CardTender cardTender) {
            this.transaction = transaction;
            this.cardTender = cardTender;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            // Called directly, without posting to the dispatcher. Any progress other than
            // MESSAGE_DISPLAY_COMPLETED, or a tender that needs no signature, ends the chain here.
            if (progress == ECLTransactionProgress.MESSAGE_DISPLAY_COMPLETED && cardTender.isDigitalSignatureRequired()) {
                uiFramework.displaySignatureCapturePrompt(transaction.getLanguageInformation(), new SignatureListener(transaction, cardTender, outcome));
            }
        }
    }

    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        LOG.debug("TransactionUiController: transactionDidCancel");

        // The message key is looked up with the controller's own transaction language. The message
        // is shown immediately, with no completion listener, before the event is forwarded.
        String messageText = StringManager.getString("TransactionCanceled", this.transaction.getLanguageInformation());
        ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(messageText, MESSAGE_DURATION_MS);
        uiFramework.displayMessage(displayMessagePayload, this.transaction.getLanguageInformation(), null);

        this.nextListener.transactionDidCancel(this.transaction, tender);
    }

    @Override
    public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
        LOG.debug("TransactionUiController: transactionDidFail");

        // Failure shows the same "TransactionCanceled" string key as cancellation, then forwards
        // the error list unchanged.
        String messageText = StringManager.getString("TransactionCanceled", this.transaction.getLanguageInformation());
        ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(messageText, MESSAGE_DURATION_MS);
        uiFramework.displayMessage(displayMessagePayload, this.transaction.getLanguageInformation(), null);

        this.nextListener.transactionDidFail(this.transaction, tender, errors);
    }

    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction,
                                         ECLTenderInterface tender,
                                         ECLTransactionRequirementsInterface transactionRequirements,
                                         ECLTenderRequirementsInterface tenderRequirements) {
        LOG.debug("TransactionUiController: shouldProvideInformation");

        // Checked in order: EMV application selection first, then digital signature. Only when
        // neither applies is the request passed on to nextListener; the first two branches keep it
        // here.
        if (tenderRequirements.isEmvApplicationSelectionRequired()) {
            LOG.debug("TransactionUiController: EMV application selection required");

            List<ECLEmvApplication> applications = tenderRequirements.getEmvApplicationSelectionRequirement().getApplications();
            // The same applications list goes to the prompt and to the listener, so the index of
            // the shopper's choice lines up with the list order.
            uiFramework.displayEmvApplicationSelectionPrompt(new ECLEmvApplicationSelectionPayload(applications),
                                                             this.transaction.getLanguageInformation(),
                                                             new EmvSelectionListener(this.transaction, tender, applications));
        } else if (tenderRequirements.isDigitalSignatureRequired()) {
            // When a digital signature is required, the result message is shown first, and its
            // MessageDisplayListener then opens signature capture.
            showTransactionResult(tender);
        } else {
            this.nextListener.shouldProvideInformation(this.transaction, tender, transactionRequirements, tenderRequirements);
        }
    }

    /**
     * Turns the EMV application prompt's answer into an index in the offered list, stores the
     * chosen application on the tender, and resumes processing.
     */
    class EmvSelectionListener extends ECLGeneralOperationListenerDefaultImplementation {
        private final ECLTransactionInterface transaction;
        private final ECLTenderInterface tender;
        private final List<ECLEmvApplication> applications;

        EmvSelectionListener(ECLTransactionInterface transaction, ECLTenderInterface tender,
                             List<ECLEmvApplication> applications) {
            this.transaction = transaction;
            this.tender = tender;
            this.applications = applications;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            dispatcher.postRunnable(() -> {
                // Only a non-null progress with no error is treated as an answer. Anything else
                // falls through to the error log and failure below.
                if (progress != null && error == null) {
                    int selectedIndex;

                    // ACCEPT_1 to ACCEPT_5 map to indexes 0 to 4, so at most the first five
                    // offered applications can be chosen. Other progress values give -1.
                    switch (progress) {
                        case EMV_APPLICATION_SELECTION_ACCEPT_1:
                            selectedIndex = 0;
                            break;
                        case EMV_APPLICATION_SELECTION_ACCEPT_2:
                            selectedIndex = 1;
                            break;
                        case EMV_APPLICATION_SELECTION_ACCEPT_3:
                            selectedIndex = 2;
                            break;
                        case EMV_APPLICATION_SELECTION_ACCEPT_4:
                            selectedIndex = 3;
                            break;
                        case EMV_APPLICATION_SELECTION_ACCEPT_5:
                            selectedIndex = 4;
                            break;
                        case EMV_APPLICATION_SELECTION_CANCEL:
                            // Cancel goes to the card reader listener's cancel path instead of the
                            // failure path, and nothing is resumed.
                            cardReaderListener.transactionDidCancel(transaction, tender);
                            return;
                        default:
                            selectedIndex = -1;
                            break;
                    }

                    // This guards both unknown progress values and choices past the end of the
                    // list. For example, ACCEPT_3 with two applications gives index 2, and 2 >= 2
                    // fails the tender with a generic error.
                    if (selectedIndex < 0 || selectedIndex >= applications.size()) {
                        LOG.error("EmvApplicationSelectionListener - invalid selection from UI framework for EMV application selection");
                        notifyTransactionFailure(tender, null);
                        return;
                    }

                    ((CardTender) tender).setSelectedEmvApplication(applications.get(selectedIndex));
                    // Processing resumes with nextListener as the listener, not with this
                    // controller.
                    transactionProcessor.continueProcessingTransaction(transaction, tender, nextListener);
                    return;
                }

                LOG.error("EmvApplicationSelectionListener - invalid response from UI framework for EMV application selection: progress = {}, error = {}",
                          progress, error);
                notifyTransactionFailure(tender, error);
            });
        }
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> eligibleReaderNames) {
        // Reader choice is not shown in the UI here; it is delegated entirely.
        this.nextListener.shouldSetCardReaderToUse(this.transaction, tender, eligibleReaderNames);
    }

    @Override
    public void requireExtraChargeDecision(ECLTransactionInterface transaction,
            ECLTenderInterface tender, ECLExtraChargeLookupOutcome extraChargeInfo,
            ECLTransactionProcessingCallbackListener callbackListener) {
        LOG.debug("TransactionUiController: requireExtraChargeDecision");

        // Assumes the controller's transaction is a currency transaction. The prompt shows the
        // transaction total plus the surcharge amount, for example a total of 10.00 with a
        // surcharge of 0.30 shows 10.30.
        ECLCurrencyTransactionInterface currencyTransaction = (ECLCurrencyTransactionInterface) this.transaction;
        ECLExtraChargeInfo surchargeInfo = new ECLExtraChargeInfo(extraChargeInfo);
        ECLSurchargeConfirmationPayload payload = new ECLSurchargeConfirmationPayload(surchargeInfo,
                                                                                      ECLMoneyUtil.add(currencyTransaction.getTotal(),
                                                                                                       surchargeInfo.getAmount()));
        // The surcharge prompt waits until the card is removed. The original lookup outcome goes
        // to the listener so it can be returned with the decision.
        uiScheduler.displayWhenCardIsRemoved(() -> uiFramework.displaySurchargeConfirmationPrompt(payload,
                this.transaction.getLanguageInformation(), new SurchargeListener(this.transaction, tender, callbackListener,
                                                                            extraChargeInfo)));
    }

    /**
     * Maps the surcharge prompt's answer to an extra-charge decision for the processor's callback
     * listener.
     */
    class SurchargeListener extends ECLGeneralOperationListenerDefaultImplementation {

        private final ECLTransactionInterface transaction;
        private final ECLTenderInterface tender;
        private final ECLTransactionProcessingCallbackListener callbackListener;
        private final ECLExtraChargeLookupOutcome lookupOutcome;

        SurchargeListener(ECLTransactionInterface transaction,
                          ECLTenderInterface tender,
                          ECLTransactionProcessingCallbackListener callbackListener,
                          ECLExtraChargeLookupOutcome lookupOutcome) {
            this.transaction = transaction;
            this.tender = tender;
            this.callbackListener = callbackListener;
            this.lookupOutcome = lookupOutcome;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            dispatcher.postRunnable(() -> {
                ECLExtraChargeDecision request;

                if (progress == ECLTransactionProgress.SURCHARGE_CONFIRMATION_ACCEPTED) {
                    request = ECLExtraChargeDecision.ACCEPT;
                } else if (progress == ECLTransactionProgress.SURCHARGE_CONFIRMATION_CHANGE_CARD) {
                    request = ECLExtraChargeDecision.CHANGE_CARD;
                } else if ((error instanceof ECLCommerceError) && ((ECLCommerceError)error).getCode() == Codes.ECLTransactionCanceled) {
                    request = ECLExtraChargeDecision.DECLINE;
                } else {
                    // Any other combination of progress and error is treated as a broken response
                    // and fails the tender.
                    LOG.error("SurchargeConfirmationListener - bad response from UI framework: progress = {}, error = {}",
                              progress, error);

                    notifyTransactionFailure(tender, error);
                    return;
                }

                callbackListener.setExtraChargeDecision(transaction, tender, lookupOutcome, request);
            });
        }
    }

    @Override
    public void requireAvsFieldInformation(ECLTransactionInterface transaction,
            ECLTenderInterface tender, ECLAVSField field,
            ECLTransactionProcessingCallbackListener callbackListener) {
        LOG.debug("TransactionUiController: requireAvsFieldInformation");

        // Only the cardholder ZIP field can be prompted. Any other AVS field fails the tender at
        // once with ECLTransactionFailure, and the callback listener is never called.
        if (field == ECLAVSField.CARDHOLDER_ZIP) {
            // A numeric entry prompt with string key "PleaseEnterZipCode", default text, and
            // bounds 1 and 9.
            ECLNumberInputPayload payload = new ECLNumberInputPayload("PleaseEnterZipCode",
                                                                      "Please enter ZIP code",
                                                                      NumberInputType.NUMBER,
                                                                      1, 9);

            // The listener keeps the field so the entered value is returned under the same AVS
            // field.
            uiFramework.displayAvsPostalCodePrompt(payload, this.transaction.getLanguageInformation(),
                                                   new AvsFieldListener(this.transaction, tender, callbackListener, field));
        } else {
            LOG.error("requireAvsFieldInformation - invalid AVS field: {}", field);
            notifyTransactionFailure(tender, new ECLCommerceError(Codes.ECLTransactionFailure));
        }
    }

    /**
     * Receives the ZIP entry. A returned payload carries the entered text, while a plain
     * completion without a payload is always treated as a failure.
     */
    class AvsFieldListener extends ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation {

        private final ECLTransactionInterface transaction;
        private final ECLTenderInterface tender;
        private final ECLTransactionProcessingCallbackListener callbackListener;
        private final ECLAVSField field;

        @Override
        public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progress, ECCError error, Object payload) {
            // The payload is cast to String, so the UI framework must return the entry as text.
            handleAvsPayload(success, progress, error, (String) payload);
        }

        AvsFieldListener(ECLTransactionInterface transaction,
                         ECLTenderInterface tender,
                         ECLTransactionProcessingCallbackListener callbackListener,
                         ECLAVSField field) {
            this.transaction = transaction;
            this.tender = tender;
            this.callbackListener = callbackListener;
            this.field = field;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            dispatcher.postRunnable(() -> {
                // Logged as an error and failed on every call, whatever success and progress say.
                LOG.error("RequireAvsFieldInformationListener - completed - unsuccessful, error: {}", error);
                notifyTransactionFailure(tender, error);
            });
        }

        public void handleAvsPayload(boolean success, ECLTransactionProgress progress, ECCError error, String payload) {
            // success, progress and error are ignored here. The value is passed as-is to the
            // callback listener on the dispatcher.
            dispatcher.postRunnable(() -> callbackListener.setAvsFieldContent(transaction, tender, field, payload));
        }

    }

    // Stores the entered AVS value on the tender and resumes processing
    class ContinueAvsFieldCallback extends TransactionProcessingCallbackAdapter {
        /**
         * Used by the manual card entry path. After the ZIP is set on the tender, processing
         * resumes with nextListener.
         */
        @Override
        public void setAvsFieldContent(ECLTransactionInterface transaction, ECLTenderInterface tender,
        		ECLAVSField field, String value) {
            tender.setAVSField(field, value);
            transactionProcessor.continueProcessingTransaction(transaction, tender, nextListener);
        }
    }

    @Override
    public void requireDccDecision(ECLTransactionInterface transaction,
                                   ECLTenderInterface tender, ECLDccEligibilityInfo dccInfo,
                                   ECLTransactionProcessingCallbackListener callbackListener) {
        LOG.debug("TransactionUiController: requireDccDecision");

        // Like the surcharge prompt, the DCC confirmation is deferred until the card has been
        // removed.
        uiScheduler.displayWhenCardIsRemoved(() -> uiFramework.displayDccConfirmation(dccInfo, this.transaction.getLanguageInformation(),
                new DccDecisionListener(this.transaction, tender, callbackListener, dccInfo)));
    }

    /**
     * Maps the DCC confirmation answer to accept, reject or cancel for the processor's callback
     * listener.
     */
    class DccDecisionListener extends ECLGeneralOperationListenerDefaultImplementation {

        private final ECLTransactionInterface transaction;
        private final ECLTenderInterface tender;
        private final ECLTransactionProcessingCallbackListener callbackListener;
        private final ECLDccEligibilityInfo dccInfo;

        DccDecisionListener(ECLTransactionInterface transaction,
                            ECLTenderInterface tender,
                            ECLTransactionProcessingCallbackListener callbackListener,
                            ECLDccEligibilityInfo dccInfo) {
            this.transaction = transaction;
            this.tender = tender;
            this.callbackListener = callbackListener;
            this.dccInfo = dccInfo;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            dispatcher.postRunnable(() -> {
                ECLDccDecision request;

                if (progress == ECLTransactionProgress.DCC_CONFIRMATION_ACCEPTED) {
                    request = ECLDccDecision.ACCEPT;
                } else if (progress == ECLTransactionProgress.DCC_CONFIRMATION_REJECTED) {
                    request = ECLDccDecision.REJECT;
                } else if ((error instanceof ECLCommerceError) && ((ECLCommerceError)error).getCode() == Codes.ECLTransactionCanceled) {
                    request = ECLDccDecision.CANCEL;
                } else {
                    LOG.error("RequireDccDecisionListener - bad response from UI framework: progress = {}, error = {}", progress, error);

                    notifyTransactionFailure(tender, error);
                    return;
                }

                callbackListener.setDccDecision(transaction, tender, dccInfo, request);
            });
        }
    }


    @Override
    public void handleBinLookupComplete(ECLTransactionInterface transaction,
            ECLTenderInterface tender, ECLBinLookupResult binLookupResult) {
        // Pure pass-through with the controller's transaction substituted.
        this.nextListener.handleBinLookupComplete(this.transaction, tender, binLookupResult);
    }

    @Override
    public void transactionProgress(final ECLTransactionProgress progress,
                                    ECLTransactionInterface transaction, final ECLTenderInterface tender) {
        LOG.debug("TransactionUiController: transactionProgress - progress = {}", progress);

        // A null progress skips the UI handling but is still forwarded to nextListener below.
        if (progress != null) {
            switch (progress) {
                case CARD_ELIGIBILITY_LOOKUP_STARTED: {
                    String messageText = StringManager.getString("ProcessingPleaseWait", this.transaction.getLanguageInformation());
                    // Shown with duration -1, the same value used for the authorizing message, and
                    // deferred until the card is removed.
                    ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(messageText, -1);
                    uiScheduler.displayWhenCardIsRemoved(() -> uiFramework.displayMessage(displayMessagePayload,
                    		this.transaction.getLanguageInformation(), null));
                }
                break;
                case PIN_ENTRY_INCORRECT:
                case LAST_PIN_ENTRY: {
                    // Both PIN cases update the open PIN prompt in place instead of showing a new
                    // message. The key depends on which case arrived.
                    String messageText = StringManager.getString(
                        (progress == ECLTransactionProgress.PIN_ENTRY_INCORRECT) ? "IncorrectPin" : "LastPinTry",
                        this.transaction.getLanguageInformation());

                    uiFramework.updatePinEntryPromptWithErrorMessage(this.transaction.getLanguageInformation(), messageText);
                }
                break;
                case PIN_ENTRY_COMPLETED: {
                    String pinOkMessage = StringManager.getString("PinOK", this.transaction.getLanguageInformation());
                    // A shorter display of 1500 ms, with a third flag false, the same flag used
                    // for card-read status messages.
                    ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(pinOkMessage, 1500, false);
                    uiFramework.displayMessage(displayMessagePayload, this.transaction.getLanguageInformation(), null);
                }
                break;
                case CARD_REMOVE_PROMPTED:
                case SMARTCARD_REMOVE_PROMPTED:
                	// The removal prompt gets the last card-read status, which is null if no
                	// status arrived since the last showCardReadPrompt.
                	uiScheduler.promptForCardRemoval(this.transaction, cardReadStatus);
                	break;
                case CARD_REMOVED:
                case SMARTCARD_REMOVED:
                	// Tells the handler the card is gone, which is the moment displays deferred
                	// through displayWhenCardIsRemoved are waiting for.
                	uiScheduler.onCardRemoved();
                	break;
                default:
                    break;
            }
        }
    
        // Every progress event is forwarded after local handling, including the ones handled
        // above.
        this.nextListener.transactionProgress(progress, this.transaction, tender);
    }

    @Override
    public void cardReaderTransactionFinalized(
            ECLTransactionInterface transaction, ECLTenderInterface tender) {
        this.nextListener.cardReaderTransactionFinalized(this.transaction, tender);
    }

    /**
     * Builds a GratuityController that shares this controller's dispatcher, processor, listeners
     * and UI. It casts the tender to CardTender and the transaction to CurrencyTransaction, so
     * both must be of those types.
     */
    public GratuityController createTenderProcessor(ECLTenderInterface tenderInterface) {

        CardTender cardTender = (CardTender) tenderInterface;

        return new GratuityController(dispatcher,
                                      transactionProcessor,
                                      cardReaderListener,
                                      nextListener,
                                      uiFramework,
                                      (CurrencyTransaction) transaction,
                                      cardTender);
    }

    /**
     * Manual key entry needs to know whether the card is present. If the tender does not know yet,
     * the shopper is asked first, and the answer is stored before the entry screen opens.
     */
    public void promptManualCardEntry(ECLTenderInterface tenderInterface) {
        LOG.debug("TransactionUiController: requireManualCardEntry");

        CardTender cardTender = (CardTender) tenderInterface;
        ECLCardReaderTransactionDetails details = cardTender.getCardReaderTransaction().getDetails();
        ECLTriState isCardPresent = cardTender.getCardPresent();

        // A null card-present value is treated like UNKNOWN. Both lead to the card-present check
        // prompt.
        if ((isCardPresent == null) || (isCardPresent == ECLTriState.UNKNOWN)) {
            uiFramework.displayCardPresentCheckPrompt(transaction.getLanguageInformation(),
                new ECLGeneralOperationListenerDefaultImplementation() {

                    @Override
                    public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
                        // This anonymous listener runs directly, not on the dispatcher. On
                        // success, any progress other than CARD_PRESENT_CHECK_YES counts as not
                        // present.
                        if (success) {
                            ECLTriState cardPresent = (progress == ECLTransactionProgress.CARD_PRESENT_CHECK_YES)
                                ? ECLTriState.YES : ECLTriState.NO;

                            if (cardPresent == ECLTriState.NO) {
                                // A card-not-present answer also marks the tender as a telephone
                                // order before the values are stored.
                                cardTender.setShopperInteractionType(ECLShopperInteractionType.TELEPHONE_ORDER);
                            }

                            cardTender.setCardPresent(cardPresent);
                            // The value is written to both the tender and the reader transaction
                            // details, so the entry screen below, which reads details, sees the
                            // same answer.
                            details.setCardPresent(cardPresent);
                            uiFramework.displayManualKeyEntry(details.getCardPresent() == ECLTriState.YES,
                                                              transaction.getLanguageInformation(),
                                                              new ManualCardListener(transaction, cardTender, details));
                        } else {
                            // A failed check goes straight to the card reader listener with the
                            // UI's error.
                            cardReaderListener.transactionDidFail(transaction, tenderInterface, Collections.singletonList(error));
                        }
                    }
                });
        } else {
            // The card-present value is already known, so the entry screen opens directly, using
            // the presence flag already in the details.
            uiFramework.displayManualKeyEntry(details.getCardPresent() == ECLTriState.YES,
                                              transaction.getLanguageInformation(),
                                              new ManualCardListener(transaction, cardTender, details));
        }
    }

    /**
     * Receives the manually keyed PAN, expiry and CVV, stores them on the reader transaction
     * details, and then either asks for the ZIP or resumes processing.
     */
    class ManualCardListener extends ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation {
        private final ECLTransactionInterface transaction;
        private final CardTender cardTender;
        private final ECLCardReaderTransactionDetails details;

        @Override
        public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progress, ECCError error, Object payload) {
            // The payload is cast to ManualCardData, so the UI must return that type for manual
            // entry.
            handleManualCardData(success, progress, error, (ManualCardData) payload);
        }

        ManualCardListener(ECLTransactionInterface transaction, CardTender cardTender,
                           ECLCardReaderTransactionDetails details) {
            this.transaction = transaction;
            this.cardTender = cardTender;
            this.details = details;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            // A completion without card data always fails the tender, posted on the dispatcher.
            dispatcher.postRunnable(() -> notifyTransactionFailure(cardTender, error));
        }

        public void handleManualCardData(boolean success, ECLTransactionProgress progress, ECCError error, final ManualCardData cardData) {
            dispatcher.postRunnable(() -> {
                details.setManualCardData(cardData.getPan(), cardData.getExpirationDate(), cardData.getCvv());

                // The ZIP is asked for only when the tender requires AVS for manual entry and
                // holds no ZIP yet. Otherwise processing resumes at once.
                if ((cardTender.getRequireAvsForManualKeyTransaction()) && (ECLStringUtil.isNullOrEmpty(cardTender.getAVSFieldValue(
                        ECLAVSField.CARDHOLDER_ZIP), true))) {
                	// ContinueAvsFieldCallback stores the ZIP and resumes processing, so this
                	// branch does not call continueProcessingTransaction itself.
                	requireAvsFieldInformation(this.transaction, cardTender, ECLAVSField.CARDHOLDER_ZIP, new ContinueAvsFieldCallback());
                } else {
                    transactionProcessor.continueProcessingTransaction(this.transaction, cardTender, nextListener);
                }
            });
        }
    }

    public void showCardReadPrompt(ECLCardReadPromptPayload payload,
            ECLLanguageInformation languageInformation,
            ECLGeneralOperationListener operationListener) {
        // Cleared before each new read so a status from an earlier read is not passed to a later
        // removal prompt.
        cardReadStatus = null;
        uiFramework.displayCardReadPrompt(payload, languageInformation, operationListener);
    }

    public void onCardReadStatus(CardReadStatus status) {
        LOG.debug("TransactionUiController: onCardReadStatus - status = {}", status);
        // Stored before any message is chosen, so statuses without a message are still remembered
        // for promptForCardRemoval.
        cardReadStatus = status;
       
        String stringKey = null;

		// Only the six listed statuses have a message. Any other status is stored but shows
		// nothing.
		switch (status) {
			case CARD_READ_ERROR:
				stringKey = "CardReadError";
				break;
			case APPLICATION_NOT_SUPPORTED:
				stringKey = "ApplicationNotSupported";
				break;
			case SEE_PHONE:
				stringKey = "SeePhone";
				break;
			case CONTACTLESS_MULTIPLE_CARDS_PRESENTED:
				stringKey = "PresentOneCardOnly";
				break;
			case CONTACTLESS_RE_TAP_SAME:
				stringKey = "ReTapCard";
				break;
			case CONTACTLESS_NOT_SUPPORTED:
				stringKey = "CardNotSupported";
				break;
			default:
				break;
		}
        
        // The message is shown immediately, not deferred until the card is removed, for
        // STATUS_DURATION_MS with the flag false.
        if (stringKey != null) {
            String messageText = StringManager.getString(stringKey, transaction.getLanguageInformation());
            ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(messageText,
            		STATUS_DURATION_MS, false);
            uiFramework.displayMessage(displayMessagePayload, transaction.getLanguageInformation(), null);
        }
    }

    /**
     * Casts the tender to CardTender. Only a contact quick-chip EMV read triggers an early removal
     * prompt here; other entry types wait for the processor's CARD_REMOVE_PROMPTED progress.
     */
    void onCardDataAvailable(ECLTenderInterface tender) {
        LOG.debug("TransactionUiController: onCardDataAvailable");
    	
    	CardTender cardTender = (CardTender) tender;
        
        if (cardTender.hasEmvData()
        		&& (cardTender.getEmvCardData().getEmvCardEntryType() == ECLEmvCardEntryType.QUICKCHIP)
				&& (cardTender.getEmvCardData().getSource() == ECLCardEntryType.EMV_CONTACT)) {
			uiScheduler.promptForCardRemoval(this.transaction, cardReadStatus);
        }
    }

    void onTransactionAuthorizing() {
        LOG.debug("TransactionUiController: onTransactionAuthorizing");
        
        String messageText = StringManager.getString("AuthorizingPleaseWait", this.transaction.getLanguageInformation());
        // Duration -1, as for the eligibility-lookup message, and the display is deferred until
        // the card is removed.
        ECLDisplayMessagePayload displayMessagePayload = new ECLDisplayMessagePayload(messageText, -1);
        uiScheduler.displayWhenCardIsRemoved(() -> uiFramework.displayMessage(displayMessagePayload,
                this.transaction.getLanguageInformation(), null));
    }

    void onTransactionAuthResponseReceived() {
        LOG.debug("TransactionUiController: onTransactionAuthResponseReceived");
        
        // Hands the removal handler a null action once the authorization response arrives, after
        // onTransactionAuthorizing queued its waiting message through the same handler.
        uiScheduler.displayWhenCardIsRemoved(null);
    }

    /**
     * Receives the signature capture result. A returned payload is stored as the tender's digital
     * signature, and a plain completion is treated as a cancelled capture.
     */
    class SignatureListener extends ECLGeneralOperationWithReturnPayloadListenerDefaultImplementation {
        private final ECLTransactionInterface transaction;
        private final CardTender cardTender;
        private final ECLTransactionOutcome outcome;

        @Override
        public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progress, ECCError error, Object payload) {
            // The payload is cast to ECLSignatureData, so the UI must return that type.
            handleSignatureData(success, progress, error, (ECLSignatureData) payload);
        }

        SignatureListener(ECLTransactionInterface transaction, CardTender cardTender, ECLTransactionOutcome outcome) {
            this.transaction = transaction;
            this.cardTender = cardTender;
            this.outcome = outcome;
        }

        @Override
        public void completed(boolean success, ECLTransactionProgress progress, ECCError error) {
            // Any completion without a payload is handled as a cancel, whatever success says.
            // Processing still continues, with the outcome marked as capture cancelled.
            LOG.debug("SignatureCaptureListener - signature cancelled on uiFramework signature prompt");

            cardTender.cancelSignature();
            outcome.setSignatureActionOnCardReader(ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED);
            // Neither branch posts to the dispatcher; processing resumes on the calling thread.
            transactionProcessor.continueProcessingTransaction(transaction, cardTender, nextListener);
        }

        public void handleSignatureData(boolean success, ECLTransactionProgress progress, ECCError error, ECLSignatureData signatureData) {
            cardTender.setDigitalSignature(signatureData);
            transactionProcessor.continueProcessingTransaction(transaction, cardTender, nextListener);
        }
    }

    /**
     * Must be called before any result message or signature prompt. The stored outcome is read
     * later by showTransactionResult and MessageDisplayListener.
     */
    void setOutcome(ECLTransactionOutcome outcome) {
        this.outcome = outcome;
    }
    
    /**
     * Sends every UI-side failure to the card reader listener, not to nextListener, as a
     * one-element error list.
     */
    private void notifyTransactionFailure(ECLTenderInterface tender, ECCError error) {
        LOG.debug("TransactionUiController: notifyTransactionFailure - error = {}", error);

        // A null error, for example from a bad EMV index, becomes a generic ECLTransactionFailure,
        // so the list never holds null.
        if (error == null) {
            error = new ECLCommerceError(Codes.ECLTransactionFailure);
        }

        cardReaderListener.transactionDidFail(transaction, tender, Collections.singletonList(error));
    }

}
