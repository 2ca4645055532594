/*
 * Runs one card-reader payment as a chain of state objects. Each step creates a state, installs it
 * with setTransactionState, gives it a listener and calls execute. The listener's onStateFinished
 * calls gotoNextState, which picks the next step from the current state's TransactionFlowState and
 * from flags gathered on the way, such as quickChipRead, paymentType, cardSource and
 * transactionApproved. Calls from the point-of-sale side are queued as commands on the processor
 * made in setTransactionFlowListener, and most act only if the current state accepts them. Reader
 * replies reach the current state through FlowExecutor, and device-specific choices go to
 * DeviceOperationSelector.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.commerce.ECLStoreAndForwardAccountInterface;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.ECLTransactionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLServiceFeeType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.AuthorizationConfirmationMapper;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.terminal.ingenico.CardholderValidationOutcome;
import com.fenterio.terminal.ingenico.CvmRule;
import com.fenterio.terminal.ingenico.CvmRuleList;
import com.fenterio.terminal.ingenico.BaseResponseHandler;
import com.fenterio.terminal.ingenico.CommandProcessor;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.EmvTransactionStatus;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoEmvConfirmationBuilder;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoRestartCardReadReason;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.Response;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAccountTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.dto.IngenicoNumericInputResponse;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPaymentTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinEntryOperationListener;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardEligibilityLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.MoneyFormatUtil;
import com.fenterio.terminal.ingenico.util.EmvCapabilityCodec;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSignatureCaptureOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.AdditionalPromptListener;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardEligibilityLookupOutcomeListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardholderVerificationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowChangeLanguageListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowConfigurationCheckerListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthConfirmationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvExtApplicationSelectionResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvInitListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionCompletedListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowEmvTransactionFailedListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowGratuityEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPinEntryListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPreparingEmvAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowRetrieveAvsFieldListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionAmountListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionPaymentTypeListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowSetTransactionTypeListener;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields below are mutable state shared by the queued commands and the listener callbacks;
 * only swipeFallbackPending and cardRemovedPromptSent are declared volatile.
 */
public class DefaultTransactionFlow extends AbstractFlowMarker {
  private static final Logger logger = LoggerFactory.getLogger(DefaultTransactionFlow.class);
  private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DefaultTransactionFlow.class.getName());

  /**
   * Created by setTransactionFlowListener, then removed and nulled by startCancelState. While it
   * is null, sendCommand only logs an error, so every queued entry point does nothing before the
   * listener is set and after the flow is finalized.
   */
  private CommandProcessor commandProcessor = null;

  private IngenicoCardSource cardSource;
  /**
   * Read only through isSwipeCardSource, which needs it together with a swipe card source.
   * handleEmvAuthConfirmationFailure clears it before restarting the reader with non-EMV
   * interfaces turned off.
   */
  private volatile boolean swipeFallbackPending;
  /**
   * Set to true each time the reader is sent back to its start mode, by both the swipe-fallback
   * restart and the card-read redo.
   */
  private boolean cardReaderRedoPending;
  /**
   * Set by markRedoRequested and cleared when putCardReaderInReadyToRedoCardRead starts a redo.
   */
  private boolean redoRequested;
  /**
   * Rebuilt as a fresh list by configureExtraCharges at each start and each redo. The card
   * eligibility lookup state receives it, and applyAuthRequestPrompts lets every handler in it
   * edit the EMV authorization request in list order.
   */
  private List<AdditionalPromptHandler> additionalPromptHandlers;
  /**
   * NONE unless configureExtraCharges finds a surcharge or service fee to prompt for. It is passed
   * to the authorization response, quick-chip waiting and EMV response states.
   */
  private ECLExtraChargeType extraChargeType;
  private ECLStoreAndForwardAccountInterface storeAndForwardAccount;
  /**
   * Public, and set by applyTransactionFlowProperties inside the queued start command. Many steps
   * dereference it without a null check, so they rely on startTransaction having run first.
   */
  public IngenicoTransactionFlowProperties transactionFlowProperties;

  private IngenicoRbaWrapper rbaWrapper;
  private final EventCallbackHandler environment;
  /**
   * Builds the EMV authorization request from the reader when startEmvAuthRequestState runs.
   */
  private final IngenicoEmvConfirmationBuilder terminalStatusHolder = new IngenicoEmvConfirmationBuilder();
  private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
  private IngenicoDefaultTransactionFlowListener transactionFlowListener = null;
  /**
   * Starts as NotStartedTransactionState, so the first gotoNextState runs the configuration check.
   * FlowExecutor and the queued commands read it to decide whether an input is accepted.
   */
  private BaseTransactionFlowState transactionState = new NotStartedTransactionState();
  /**
   * Cleared at the start of each card read and set from the card source when card data arrives.
   * gotoNextState uses it to choose between the EMV request path and the plain authorization
   * request, and resumeAfterCardRead uses it to choose between payment-type selection and chip
   * handling.
   */
  private boolean quickChipRead = false;
  /**
   * The entered tip, or null. getTransactionAuthAmount adds it only while the gratuity flow is in
   * use.
   */
  private ECLMoney gratuityAmount = null;
  /**
   * When true, leaving card read or gratuity input first runs a language change.
   * startChangeLanguage clears it, so the change runs once and the second pass through the same
   * gotoNextState case continues normally.
   */
  private boolean gratuityFlowActive = false;
  /**
   * Card-read parameters saved when a read must be retried. takeCardReadResumeAttributes hands
   * them to the next card read once and clears them, so a later read starts fresh.
   */
  public Map<String, Object> cardReadResumeAttributes = null;
  /**
   * The modes the next card read may use. They are set from the properties at start, narrowed by
   * inSwipeFallback or inEMVMode after chip failures, and rebuilt by resetCardReaderModes.
   */
  private CardReaderModes cardReaderModes = null;
  /**
   * Card TLV data taken from a stored confirmation. While it is null and the card source is a
   * quick-chip one, isQuickChipPending is true. determinePaymentType also reads it, and
   * resetTransactionState clears it for a redo.
   */
  private IngenicoTlvData tlvData = null;
  /**
   * Set from the host's answer by updateApprovalFlags or by the non-EMV response prompt, and
   * cleared when a confirmation is reversed. It steers the steps after the authorization
   * confirmation.
   */
  private boolean transactionApproved = false;
  private boolean partiallyApproved = false;
  private boolean surchargeDeclined = false;
  private IngenicoCardData cardData = null;
  private IngenicoPaymentType paymentType = null;
  private IngenicoAccountType accountType = null;
  private IngenicoPinData pinData = null;
  /**
   * The non-EMV host answer. Its response prompt decides between signature and completion, and
   * startCancelState passes it to the finalized state, still null when no such answer arrived.
   */
  private IngenicoAuthorizationResponse authorizationResponse = null;
  /**
   * Confirmation built from the reader in the quick-chip path. When present,
   * startEmvAuthConfirmation hands it to the confirmation flow and applyAuthRequestPrompts takes
   * its TLV data.
   */
  private IngenicoEmvAuthorizationConfirmation emvAuthConfirmation = null;
  /**
   * Cardholder verification rules and outcome. The non-EMV approval path sets them to a single
   * signature rule; otherwise storeEmvCryptogramTags parses them from the confirmation, filling
   * only fields that are still null.
   */
  private CvmRuleList cardholderMethods = null;
  private CardholderValidationOutcome cardholderResult = null;
  private EmvTransactionStatus cardReaderStatus = null;
  private int ignoredFormResponseCount = 0;
  /**
   * Cleared when the EMV authorization request starts. From then on, a card-not-supported or
   * invalid-data failure no longer switches the reader to swipe fallback.
   */
  boolean nonEmvInterfaceAllowed = true;
  /**
   * Set by sendStatusUpdate whenever CARD_REMOVE_PROMPTED is sent, or directly through
   * setCardRemovedPromptNotificationSent.
   */
  private volatile boolean cardRemovedPromptSent = false;

  public DefaultTransactionFlow(EventCallbackHandler environment) {
    super();
    this.environment = environment;
  }

  /**
   * Reports UNKNOWN only when no state object is installed.
   */
  public TransactionFlowState getCurrentTransactionFlowState() {
    return transactionState != null ? transactionState.getState() : TransactionFlowState.UNKNOWN;
  }

  void clearCardSource() {
    cardSource = null;
  }

  /**
   * Receives reader responses from the command processor and hands each one to the current state
   * only if that state implements the matching listener interface; a response that fits no branch
   * is dropped. An amount-verification key goes to payment-type selection when a state implements
   * both selection interfaces, since that branch is checked first.
   */
  private class FlowExecutor extends BaseResponseHandler {
    @Override
    public void onResponse(Response response) {
      if (response instanceof IngenicoCardReadResponse && transactionState instanceof IngenicoCardReadOperationListener) {
        ((IngenicoCardReadOperationListener) transactionState).onCardReadDataAvailable((IngenicoCardReadResponse) response);
      } else if (response instanceof IngenicoAmountVerificationResponse && transactionState instanceof IngenicoPaymentTypeSelectionOperationListener) {
        ((IngenicoPaymentTypeSelectionOperationListener) transactionState).onPaymentTypeSelectionKey(((IngenicoAmountVerificationResponse) response).getKeyId());
      } else if (response instanceof IngenicoAmountVerificationResponse && transactionState instanceof IngenicoAccountTypeSelectionOperationListener) {
        ((IngenicoAccountTypeSelectionOperationListener) transactionState).onAccountTypeSelectionKey(((IngenicoAmountVerificationResponse) response).getKeyId());
      } else if (response instanceof IngenicoPinEntryResponse && transactionState instanceof IngenicoPinEntryOperationListener) {
        ((IngenicoPinEntryOperationListener) transactionState).onPinEntryDataAvailable((IngenicoPinEntryResponse) response);
      } else if (response instanceof IngenicoNumericInputResponse && transactionState instanceof RetrieveAvsFieldTransactionState) {
        ((RetrieveAvsFieldTransactionState) transactionState).onAvsFieldAnswer(((IngenicoNumericInputResponse) response).getInput());
      } else if (response instanceof IngenicoSignatureCaptureResponse && transactionState instanceof IngenicoSignatureCaptureOperationListener) {
        ((IngenicoSignatureCaptureOperationListener) transactionState).onSignatureCaptureDataAvailable((IngenicoSignatureCaptureResponse) response);
      }
    }
  }

  public void setIngenicoRbaWrapper(IngenicoRbaWrapper ingenicoRbaWrapper) {
    rbaWrapper = ingenicoRbaWrapper;
  }

  public void setStoreAndForward(ECLStoreAndForwardAccountInterface storeAndForward) {
    storeAndForwardAccount = storeAndForward;
  }

  /**
   * Must be called before startTransaction. Besides storing the listener, it creates the command
   * processor, with FlowExecutor as its response handler, on which every public entry point queues
   * its work.
   */
  public void setTransactionFlowListener(IngenicoDefaultTransactionFlowListener listener) {
    transactionFlowListener = listener;
    commandProcessor = environment.createProcessor(new FlowExecutor(), "DefaultTransactionFlow_TransactionFlow");
  }

  /**
   * Validation, the time-zone update and extra-charge setup run at once on the caller's thread;
   * only the state check and the start itself are queued. For example, a refund on an unattended
   * device fails validation and goes straight to the failed state without queuing anything.
   */
  public void startTransaction(IngenicoTransactionFlowProperties transactionFlowProperties) {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: startTransaction {}", transactionFlowProperties.getOrigin());
    IngenicoRbaWrapperError error = validateTransactionProperties(transactionFlowProperties);
    if (error != null) {
      onStateSetTransactionFailure(error, false);
      return;
    }

    ECLTimeZone timeZoneFromPos = transactionFlowProperties.getTimeZone();
    if (timeZoneFromPos != null) {
      rbaWrapper.updateTimeZone(timeZoneFromPos);
    }

    // Prompt handlers and extraChargeType are rebuilt even when the queued start is later ignored
    // because the state cannot start.
    configureExtraCharges(transactionFlowProperties);
    sendCommand(() -> {
      if (transactionState.canStartTransaction()) {
        // The properties and the resolved card reader modes are in place before the status update
        // and the device operation's start hook, so whatever that hook triggers sees them.
        applyTransactionFlowProperties(transactionFlowProperties);
        sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_STARTED);
        notifyStartTransaction();
      } else {
        transactionFlowListener.onIgnoredEmvTransactionStart();
      }
    });
  }

  /**
   * Only the current state decides whether to restart. The reason and error arguments are not
   * passed to it, and a refusal is only logged.
   */
  public void restartCardRead(IngenicoRestartCardReadReason reason, IngenicoRbaWrapperError error) {
    sendCommand(() -> {
      if (!transactionState.restartCardRead(this)) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: restartCardRead - not handled by state");
      }
    });
  }

  /**
   * Queued, and decides in this order. A state that refuses to end reports the request as ignored.
   * A state that handles the error itself is left to do so. A state still awaiting an EMV host
   * answer gets an UNKNOWN response. A POS cancel or a card decline asks the state for a cancel
   * state. Any other error goes to the failed state with custom error display.
   */
  public void endTransactionWithError(final IngenicoRbaWrapperError error) {
      sendCommand(() -> {
        if (transactionState.canEndTransaction()) {
          if (transactionState.handleEndTransactionWithError(error)) {
            // handled by the current state
          } else {
            if (transactionState.expectsAuthResponse()) {
              commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError"
                      + " - current state expects auth response - send an empty one");
              // Feeding an UNKNOWN result lets updateApprovalFlags set the approval flags from it,
              // and the normal response or quick-chip path then continues.
              routeEmvAuthResponse(new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.UNKNOWN));
            } else {
              if ((error == IngenicoRbaWrapperError.GeneralError.CancelTransactionFromCommerce
                      || error == IngenicoRbaWrapperError.CardReadError.CardDeclined)) {
                commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError"
                        + " - error: {}, current card source: {}", error, cardSource);
                BaseTransactionFlowState endTxnState;
                // With no card source yet, no card has been read, so the state picks the cancel
                // state meant for the card-read prompt.
                if (cardSource == null) {
                  endTxnState = transactionState.getCancelStateWithoutCardSource(error, false);
                } else {
                  endTxnState = transactionState.getCancelStateWithCardSource(error, false);
                }
                // A null cancel state means the current state has none to offer, and the flow
                // falls back to the failed state with custom display.
                if (endTxnState != null) {
                  commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError"
                          + " cancelling txn from POS at card read prompt");
                  setTransactionState(endTxnState);
                  endTxnState.execute();
                } else {
                  commerceLogger.debug("DefaultTransactionFlow.endTransactionWithError"
                          + " cancelling txn from POS after card read");
                  onStateSetTransactionFailure(error, true);
                }
              } else {
                onStateSetTransactionFailure(error, true);
              }
            }
          }
        } else {
          transactionFlowListener.onIgnoredEmvTransactionEnd();
        }
      });
  }

  /**
   * Like the other queued send methods, it acts only if the current state accepts this input and
   * otherwise tells the flow listener that the input was ignored.
   */
  public void handleCardEligibilityLookupOutcome(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
    sendCommand(() -> {
      if (transactionState.acceptsCardEligibilityLookupOutcome()) {
        startCardEligibilityLookup(cardEligibilityLookupOutcome);
      } else {
        transactionFlowListener.onIgnoredCardEligibilityLookupOutcome();
      }
    });
  }

  public void sendEmvApplicationSelectionResponse(IngenicoEmvExtApplicationSelectionResponse emvAppSelectionResponse) {
    sendCommand(() -> {
      if (transactionState.acceptsEmvApplicationSelectionResponse()) {
        startEmvExtApplicationSelectionResponse(emvAppSelectionResponse);
      } else {
        transactionFlowListener.onIgnoredEmvExtApplicationSelectionResponse();
      }
    });
  }

  /**
   * The state both checks and handles the POS's chosen payment type; the flow only queues the
   * work.
   */
  public void sendPaymentTypeSelectionResponse(IngenicoExtPaymentTypeSelectionResponse paymentTypeSelectionResponse) {
    sendCommand(() -> {
      if (transactionState.acceptsPaymentTypeSelectionResponse()) {
        transactionState.handlePaymentTypeSelectionResponse(paymentTypeSelectionResponse);
      } else {
        transactionFlowListener.onIgnoredExtPaymentTypeSelectionResponse();
      }
    });
  }

  public void sendAccountTypeSelectionResponse(IngenicoExtAccountTypeSelectionResponse accountTypeSelectionResponse) {
    sendCommand(() -> {
      if (transactionState.acceptsAccountTypeSelectionResponse()) {
        transactionState.handleAccountTypeSelectionResponse(accountTypeSelectionResponse);
      } else {
        transactionFlowListener.onIgnoredExtAccountTypeSelectionResponse();
      }
    });
  }

  /**
   * Accepted answers go through routeEmvAuthResponse. It writes them into a stored confirmation
   * while quick chip is pending and otherwise starts the EMV response state.
   */
  public void sendEmvAuthResponse(IngenicoEmvAuthorizationResponse emvAuthResponse) {
    sendCommand(() -> {
      if (transactionState.acceptsEmvAuthResponse(emvAuthResponse)) {
        routeEmvAuthResponse(emvAuthResponse);
      } else {
        transactionFlowListener.onIgnoredAuthResponse();
      }
    });
  }

  /**
   * Unlike the other send methods, it does not ask the current state first; it always queues a new
   * AuthResponseState.
   */
  public void sendAuthResponse(IngenicoAuthorizationResponse authResponse) {
    sendCommand(() -> {
      startAuthResponse(authResponse);
    });
  }

  /**
   * Runs at once on the caller's thread, not through the queue. It asks the reader for the EMV
   * status and returns false when no status comes back.
   */
  public boolean isCardInserted() {
    IngenicoOperation wOperation = new IngenicoOperation(rbaWrapper);
    EmvTransactionStatus transactionStatus = wOperation.queryEmvStatus();
    return transactionStatus != null && transactionStatus.getCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED;
  }

  /**
   * Stores the properties and resolves the card reader modes twice, so the properties and the
   * cardReaderModes field each hold their own CardReaderModes object. The field can then be
   * narrowed for fallback, and resetCardReaderModes rebuilds it from the properties. Null
   * properties leave the modes unchanged.
   */
  private void applyTransactionFlowProperties(IngenicoTransactionFlowProperties
                                                      transactionFlowProperties) {
    this.transactionFlowProperties = transactionFlowProperties;
    if (transactionFlowProperties != null) {
      transactionFlowProperties.setSupportedCardReaderModes(resolveCardReaderModes(transactionFlowProperties));
      cardReaderModes = resolveCardReaderModes(transactionFlowProperties);
    }
  }

  /**
   * Null or empty modes mean the defaults; otherwise the supplied modes are wrapped in a new
   * CardReaderModes.
   */
  private CardReaderModes resolveCardReaderModes(IngenicoTransactionFlowProperties transactionFlowProperties) {
    CardReaderModes supportedCardReaderModes = transactionFlowProperties.getSupportedCardReaderModes();
    if (supportedCardReaderModes == null || supportedCardReaderModes.isEmpty()) {
      return new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes());
    } else {
      return new CardReaderModes(supportedCardReaderModes);
    }
  }

  /**
   * All queued work goes through here. Without a processor the command is logged and dropped,
   * never run directly.
   */
  private void sendCommand(Command command) {
    if (commandProcessor != null) {
      commandProcessor.addCommand(command);
    } else {
      commerceLogger.error("no processor for command");
    }
  }

  /**
   * True only for a swipe source while swipeFallbackPending is set.
   * handleEmvAuthConfirmationFailure checks it before all of its other cases.
   */
  private boolean isSwipeCardSource() {
    return (cardSource == IngenicoCardSource.SWIPE || cardSource == IngenicoCardSource.SWIPE2) && swipeFallbackPending;
  }

  private void notifyStartTransaction() {
      DeviceOperationSelector.INSTANCE.selectDeviceOperation().uponStartTransaction(rbaWrapper, this);
  }

  /**
   * Central transition table, called from the state listeners: it reads the current state's
   * TransactionFlowState and starts the next step. Take a credit swipe purchase without the
   * gratuity flow, for which isChipContact is false: it runs NOT_STARTED, CONFIGURATION_CHECKER,
   * SET_TXN_TYPE, SET_TXN_AMOUNT, CARD_READ, PAYMENT_TYPE_SELECTION, SET_TXN_PAYMENT_TYPE and the
   * non-EMV authorization request, then waits for sendAuthResponse. Cases that start nothing leave
   * the flow waiting for an outside input.
   */
  public void gotoNextState() {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: gotoNextState :: currentState == {}", transactionState.getState());
    switch (transactionState.getState()) {
      case CARD_READ:
        resumeAfterCardRead();
        break;
      // With the gratuity flow active, the language change runs first and comes back to gratuity
      // entry through CHANGE_LANGUAGE; otherwise the tip is done and the amount is set.
      case GRATUITY_INPUT:
        if (gratuityFlowActive) {
          startChangeLanguage(TransactionFlowState.GRATUITY_INPUT, transactionState.getParameters(true));
        } else {
          onStateSetTransactionAmount();
        }
        break;
      case NOT_STARTED:
        onStateConfigurationCheck();
        break;
      case CONFIGURATION_CHECKER:
        // useGratuityFlow decides whether a tip is asked for before the transaction type is set.
        if (transactionFlowProperties.useGratuityFlow()) {
          startGratuityEntry();
        } else {
          onStateSetTransactionType();
        }
        break;
      // The language-change state remembers which step it interrupted. Only card read and gratuity
      // input can be resumed; any other value is logged and the flow stops moving.
      case CHANGE_LANGUAGE: {
          ChangeLanguageState changeLanguageState = (ChangeLanguageState) transactionState;
          switch (changeLanguageState.getFlowState()) {
            case CARD_READ:
                operateUponCardReadAfterLanguageChange(changeLanguageState.getAttributes());
                break;
            case GRATUITY_INPUT:
                startGratuityEntry();
                break;
            default:
                commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: goToNextState" + " - Failure: trying to go to "
                        + changeLanguageState.getFlowState() + " from " + transactionState.getState());
              break;
          }
        }
        break;
      case SET_TXN_AMOUNT:
        // The read uses any attributes saved by an earlier retry, taken once.
        onStateCardRead(takeCardReadResumeAttributes());
        break;
      case PAYMENT_TYPE_SELECTION:
        routePaymentType();
        break;
      case ACCOUNT_TYPE_SELECTION:
        startPinEntry();
        break;
      // After PIN entry the payment type is sent to the reader through startUnsupportedState.
      case PIN_ENTRY:
        startUnsupportedState();
        break;
      case SET_TXN_PAYMENT_TYPE:
      // These three states lead either into the EMV request path, when the card was read as chip
      // contact, or into the non-EMV authorization request.
      case EMV_INIT:
      case EMV_TXN_EXT_APPLICATION_SELECTION_RESPONSE:
        if (quickChipRead) {
          startPreparingEmvAuthRequest();
        } else {
          handleAuthResponsePrompt();
        }
        break;
      case SET_TXN_TYPE:
        onStateSetTransactionAmount();
        break;
      case WAIT_FOR_CARD_REMOVED:
      // After a card removal or a failure shown on screen, the device family checked by the
      // configuration helper is soft-reset and restarted at the transaction type with non-EMV
      // interfaces left on; other devices restart at the amount step.
      case TXN_FAIL_WITH_DISPLAY:
          if (IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
            putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(false);
          } else {
            onStateSetTransactionAmount();
          }
        break;
      case EMV_TXN_REMOVE_CARD_INITIALLY:
        // The initial card removal after a read retry resumes the card read, with the saved
        // parameters, through the device operation.
        operateUponCardRead(takeCardReadResumeAttributes());
        break;
      case TXN_AUTH_RESPONSE:
        handleAuthResponsePromptDecision();
        break;
      case CARD_ELIGIBILITY_LOOKUP_OUTCOME:
        // Only a quick-chip read whose card source is not chip proximity moves on to setting the
        // payment type here; otherwise the flow waits.
        if (quickChipRead && !IngenicoCardSource.isChipProximity(cardData.getCardSource())) {
          startSetTransactionPaymentType();
        }
        break;
      case EMV_TXN_PREPARING_AUTH_REQUEST:
        startEmvAuthRequestState();
        break;
      case EMV_TXN_AUTH_REQUEST:
        // While quick chip is pending, the flow waits in the quick-chip state for the host's
        // answer; otherwise it waits for the EMV response.
        if (isQuickChipPending()) {
          startEmvCardReadState();
        } else {
          startEmvWaitingForResponse();
        }
        break;
      case EMV_TXN_AUTH_WAITING_RESPONSE:
        startUnsupportedEmvState();
        break;
      case EMV_TXN_AUTH_WAITING_RESPONSE_QUICKCHIP:
        // This state moves to the refund state only once quick chip has stopped pending, that is,
        // once tlvData is set.
        if (quickChipRead && !isQuickChipPending()) {
          startRefundState();
        }
        break;
      case EMV_TXN_AUTH_RESPONSE:
      case REFUND:
      case EMV_PIN_ENTRY:
        startEmvAuthConfirmation();
        break;
      case EMV_TXN_AUTH_CONFIRMATION:
        // For a contact chip card, the POS is told that card removal was prompted before the
        // outcome is handled.
        if (cardSource == IngenicoCardSource.CHIP_CONTACT) {
          sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
        }
        // An approved transaction goes through card removal when the cardholder outcome needs a
        // signature, and otherwise straight to cardholder verification with signature fallback
        // allowed. A declined one goes to completion with the approval-check flag set.
        if (transactionApproved) {
          if (isCardRemovalRequired()) {
            onStateWaitForCardRemoval(false);
          } else {
            onStateCardholderVerification(true);
          }
        } else {
          onStateEmvTransactionComplete(true);
        }
        break;
      case EMV_TXN_REMOVE_CARD:
        if (transactionApproved) {
          onStateCardholderVerification(false);
        } else {
          onStateEmvTransactionComplete(false);
        }
        break;
      case CARDHOLDER_VERIFICATION:
        // Completion receives the verification state's signature-fallback flag as its
        // fromTxnApprovedCheck argument.
        CardholderVerificationState cardholderVerificationState = (CardholderVerificationState) transactionState;
        onStateEmvTransactionComplete(cardholderVerificationState.isSignatureFallbackAllowed());
        break;
      case EMV_TXN_COMPLETE:
      case EMV_TXN_FAILED:
      case CANCEL:
      case TRANSACTION_CANCELLED:
        // Every ending state, CANCEL included, leads to the finalized state, which also removes
        // the command processor.
        startCancelState();
        break;
      default:
        break;
    }
  }

  /**
   * Each call creates a single-thread scheduler and shuts it down at once. Under the standard
   * executor's default policy, an already scheduled delayed task still runs after shutdown, and
   * the thread then ends. When the delay elapses the advance is queued, and it runs only if the
   * same state object is still current, so a state replaced in the meantime is not advanced twice.
   */
  void gotoNextStateAfterDelay(final BaseTransactionFlowState whenExpectedState, int seconds) {
    ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
    ses.schedule(() -> {
      sendCommand(() -> {
        if (whenExpectedState == transactionState) {
          commerceLogger.debug("DefaultTransactionFlow.gotoNextStateAfterDelay:"
            + " continuing transaction flow");
          gotoNextState();
        } else {
          commerceLogger.debug("DefaultTransactionFlow.gotoNextStateAfterDelay:"
            + " ignored; already in a different state");
        }
      });
    }, seconds, TimeUnit.SECONDS);
    ses.shutdown();
  }

  /**
   * Hands the saved attributes over once and clears the field, so a second card read without a new
   * retry starts with null attributes.
   */
  private Map<String, Object> takeCardReadResumeAttributes() {
    Map<String, Object> copy = cardReadResumeAttributes;
    cardReadResumeAttributes = null;
    return copy;
  }

  /**
   * The processor is removed first, so any command queued after this point is dropped by
   * sendCommand. The finalized state then gets the non-EMV authorization response, which is null
   * when none arrived.
   */
  private void startCancelState() {
    if (commandProcessor != null) {
      environment.removeProcessor(commandProcessor, "DefaultTransactionFlow_TransactionFlow");
      commandProcessor = null;
    }
    FinalizedState state = new FinalizedState(rbaWrapper, transactionFlowListener);
    state.setResponse(authorizationResponse);
    setTransactionState(state);
    state.execute();
  }

  /**
   * Clears gratuityFlowActive before anything else, so the gotoNextState case that led here does
   * not loop back into another language change. A failed language change is treated as finished
   * and never fails the transaction; both paths report CHANGE_LANGUAGE_COMPLETED and then advance.
   */
  private void startChangeLanguage(TransactionFlowState currentState, Map<String, Object> cardReadResumeAttributes) {
    gratuityFlowActive = false;
    TransactionFlowChangeLanguageListener listener = new TransactionFlowChangeLanguageListener() {
      @Override
      public void onChangeLanguageFailure(IngenicoRbaWrapperError error) {
        this.onStateFinished();
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        this.onStatusUpdate(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_COMPLETED);
        gotoNextState();
      }
    };
    final ChangeLanguageState changeLanguageState = new ChangeLanguageState(currentState, cardReadResumeAttributes);
    setTransactionState(changeLanguageState);
    changeLanguageState.start(rbaWrapper, listener, configurationHelper.getTerminalConfiguration().getSupportedLanguages());
    changeLanguageState.execute();
  }

  private void operateUponCardRead(Map<String, Object> attributes) {
      DeviceOperationSelector.INSTANCE.selectDeviceOperation().operateUponCardReadInTransactionFlow(attributes, rbaWrapper, this);
  }

  private void operateUponCardReadAfterLanguageChange(Map<String, Object> attributes) {
      DeviceOperationSelector.INSTANCE.selectDeviceOperation().operateUponCardReadInTransactionFlowAfterLanguageChange(attributes, rbaWrapper, this);
  }

  /**
   * Starts reading a card with the state made by the device operation. A retry saves the state's
   * parameters for the next read, then either waits for the chip card to come out or lets the
   * device operation pick the next read. New card data records the card, its source and whether it
   * was read as chip contact, then advances through CARD_READ.
   */
  public void onStateCardRead(final Map<String, Object> attributes) {
    IngenicoRbaWrapper rbaWrapper = this.rbaWrapper;
    DefaultTransactionFlow transactionFlow = this;
    final TransactionFlowCardReadListener listener = new TransactionFlowCardReadListener() {
      @Override
      public void onCardReadFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardRead" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onCardReadRetryRequested(boolean chipCardRemovalRequired, IngenicoCardSource cardSource) {
        DefaultTransactionFlow.this.cardReadResumeAttributes = transactionState.getParameters(false);
        if (chipCardRemovalRequired) {
          commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onCardReadRetryRequested - onStateWaitForCardRemoval");
          onStateWaitForCardRemoval(true, true);
        } else {
            DeviceOperationSelector.INSTANCE.selectDeviceOperation().onCardReadRetryRequested(cardSource, transactionFlow);
        }
      }

      @Override
      public void onCardReadDataAvailable(IngenicoCardData data) {
        cardData = data;
        cardSource = data.getCardSource();
        quickChipRead = IngenicoCardSource.isChipContact(cardSource);
        gotoNextState();
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }
    };

    // Reset before each read so that a chip flag from an earlier read cannot steer this one.
    quickChipRead = false;

    DeviceOperationSelector deviceOperationSelector = DeviceOperationSelector.INSTANCE;
    CardReadTransactionState cardReadTransactionState = deviceOperationSelector.selectDeviceOperation().createCardReadTransactionState();
    cardReadTransactionState.setUseGratuityFlow(transactionFlowProperties.useGratuityFlow());

    setTransactionState(cardReadTransactionState);
    IngenicoTransactionType transactionType = transactionFlowProperties.getTransactionType();
    // Purchases and refunds show the amount, including any tip, on the card-entry prompt unless
    // the properties ask to skip it.
    if ((transactionType.isPurchase() || transactionType.isRefund()) &&
            !transactionFlowProperties.getSkipAmountOnCardEntryPrompt()) {
      String totalAfterCardRead = MoneyFormatUtil.formatMoney(getTransactionAuthAmount());
        deviceOperationSelector.selectDeviceOperation().setUserRuntimeVariableCardReadTotalAmount(rbaWrapper, totalAfterCardRead);
    }
    // The modes come from the cardReaderModes field, which may have been narrowed, while the swipe
    // flag comes from the properties. Swipe support is therefore judged from the properties even
    // after the field has been narrowed.
    cardReadTransactionState.start(rbaWrapper, this, listener,
        cardReaderModes,
        transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.SWIPE),
        transactionFlowProperties.getCardPresent());
    // Resume attributes are applied after start and before execute; they may be null for a fresh
    // read.
    cardReadTransactionState.applyParameters(attributes);
    cardReadTransactionState.execute();
  }

  /**
   * Needs cardData from a completed read, since the PAN goes to the PIN state. The PIN data is
   * kept for the authorization request.
   */
  private void startPinEntry() {
    final TransactionFlowPinEntryListener listener = new TransactionFlowPinEntryListener() {
      @Override
      public void onPinEntryFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStatePinEntry" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onPinEntryDataAvailable(IngenicoPinData data) {
        pinData = data;
        sendStatusUpdate(IngenicoRbaWrapperStatus.PIN_ENTRY_COMPLETED);
        gotoNextState();
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }
    };

    final PinEntryTransactionState pinEntryTransactionState = new PinEntryTransactionState();
    setTransactionState(pinEntryTransactionState);
    pinEntryTransactionState.initialize(rbaWrapper, listener);
    pinEntryTransactionState.setAccountNumber(cardData.getPan());
    pinEntryTransactionState.execute();
  }

  /**
   * Creates a fresh amount state each time; the amount is the base plus any tip.
   */
  public void onStateSetTransactionAmount() {
    final SetTransactionAmountTransactionState setTransactionAmountTransactionState = new SetTransactionAmountTransactionState();
    startSetTransactionAmount(setTransactionAmountTransactionState);
  }

  /**
   * Shared by the amount and refund states. The amount is taken from getTransactionAuthAmount
   * before the state is installed and run, and success advances through whichever state value the
   * installed state reports.
   */
  private void startSetTransactionAmount(final SetTransactionAmountTransactionState setTransactionAmountTransactionState) {
    TransactionFlowSetTransactionAmountListener listener = new TransactionFlowSetTransactionAmountListener() {
      @Override
      public void onSetTransactionAmountSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount - Success");
        this.onStateFinished();
      }

      @Override
      public void onSetTransactionAmountFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    setTransactionAmountTransactionState.setAmount(getTransactionAuthAmount());
    setTransactionState(setTransactionAmountTransactionState);
    setTransactionAmountTransactionState.initialize(rbaWrapper, listener);
    setTransactionAmountTransactionState.execute();
  }

  /**
   * Runs a RefundTransactionState through the set-amount code, so it uses the same listener and
   * the same amount.
   */
  private void startRefundState() {
    final RefundTransactionState refundTransactionState = new RefundTransactionState();
    startSetTransactionAmount(refundTransactionState);
  }

  /**
   * Sets the transaction type on the reader. This is also where the flow resumes after the soft
   * reset in putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode.
   */
  public void onStateSetTransactionType() {
    TransactionFlowSetTransactionTypeListener listener = new TransactionFlowSetTransactionTypeListener() {
      @Override
      public void onSetTransactionTypeSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType - onSetTransactionTypeSuccess");
        this.onStateFinished();
      }

      @Override
      public void onSetTransactionTypeFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType" +
                " - onSetTransactionType - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final SetTransactionTypeState setTransactionTypeState = new SetTransactionTypeState();
    setTransactionTypeState.setTransactionType(getTransactionType());
    setTransactionState(setTransactionTypeState);
    setTransactionTypeState.start(rbaWrapper, listener);
    setTransactionTypeState.execute();
  }

  /**
   * The payment type sent to the reader comes from determinePaymentType, not from the cardholder's
   * earlier selection. It is sent together with the amount, tip included.
   */
  private void startSetTransactionPaymentType() {
    TransactionFlowSetTransactionPaymentTypeListener listener = new TransactionFlowSetTransactionPaymentTypeListener() {
      @Override
      public void onSetTransactionPaymentTypeSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType - Success");
        this.onStateFinished();
      }

      @Override
      public void onSetTransactionPaymentTypeFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    SetPaymentTypeState setPaymentTypeState = new SetPaymentTypeState();
    setPaymentTypeState.setAmount(getTransactionAuthAmount());
    setTransactionState(setPaymentTypeState);
    setPaymentTypeState.start(rbaWrapper, determinePaymentType(), listener);
    setPaymentTypeState.execute();
  }

  /**
   * Returns DEBIT only on the device family the configuration helper checks, when card TLV data is
   * present and its application provider is the one constant compared here. Every other case, null
   * tlvData included, returns CREDIT.
   */
  private IngenicoPaymentType determinePaymentType() {
    if (tlvData != null && IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
      if (determineApplicationProvider(tlvData) == ECLEmvApplicationProviderRid.INTERAC) {
        return IngenicoPaymentType.DEBIT;
      }
    }
    return IngenicoPaymentType.CREDIT;
  }

  /**
   * Offers the cardholder the allowed payment types; the chosen type is stored and advances to
   * routePaymentType. When the state asks for an external choice, the POS listener is told, and
   * its answer comes back through sendPaymentTypeSelectionResponse. Failures are handed to the
   * device operation rather than failing the transaction here.
   */
  private void startPaymentTypeSelection() {
    DefaultTransactionFlow defaultTransactionFlow = this;
    TransactionFlowPaymentTypeSelectionListener listener = new TransactionFlowPaymentTypeSelectionListener() {
      @Override
      public void onTransactionPaymentTypeSelectionAvailable(IngenicoPaymentType type) {
        commerceLogger.info(String.format("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Success (Type: %s)", type.getId()));
        paymentType = type;
        this.onStatusUpdate(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_COMPLETED);
        this.onStateFinished();
      }

      @Override
      public void onTransactionExtPaymentTypeSelectionRequestDataAvailable(EnumSet<IngenicoPaymentType> allowedPaymentTypes) {
        commerceLogger.info("[INGENICO] - DefaultTransactionFlow :: onTransactionExtPaymentTypeSelectionRequestDataAvailable");
        transactionFlowListener.onExtPaymentTypeSelectionRequired(allowedPaymentTypes);
      }

      @Override
      public void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection" + " - Failure -> " + error);
          DeviceOperationSelector.INSTANCE.selectDeviceOperation().onTransactionPaymentTypeSelectionFailure(error, defaultTransactionFlow);
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
          sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final PaymentTypeSelectionTransactionState paymentTypeSelectionTransactionState = new PaymentTypeSelectionTransactionState();
    // An empty allowed set in the properties means credit and debit. Debit is dropped for offline
    // authorization or GET_TOKEN only when more than one type is allowed: {CREDIT, DEBIT} offline
    // becomes {CREDIT}, while {DEBIT} alone stays {DEBIT}.
    EnumSet<IngenicoPaymentType> allowedPaymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);
    if (!transactionFlowProperties.getAllowedPaymentTypes().isEmpty()) {
      allowedPaymentTypes.addAll(transactionFlowProperties.getAllowedPaymentTypes());
    } else {
      allowedPaymentTypes.add(IngenicoPaymentType.CREDIT);
      allowedPaymentTypes.add(IngenicoPaymentType.DEBIT);
    }

    if (allowedPaymentTypes.size() > 1) {
      if (isAuthorizingOffline() || transactionFlowProperties.getCommerceTransactionType() == ECLTransactionType.GET_TOKEN) {
        allowedPaymentTypes.remove(IngenicoPaymentType.DEBIT);
      }
    }

    paymentTypeSelectionTransactionState.setPaymentTypes(allowedPaymentTypes);
    setTransactionState(paymentTypeSelectionTransactionState);
    paymentTypeSelectionTransactionState.initialize(rbaWrapper, listener);
    paymentTypeSelectionTransactionState.execute();
  }

  /**
   * Same pattern as payment-type selection, for the account type, with no pruning; an empty
   * allowed set means checking and savings. The chosen account type goes into the authorization
   * requests, and ACCOUNT_TYPE_SELECTION then leads to PIN entry.
   */
  private void startAccountTypeSelection() {
    DefaultTransactionFlow defaultTransactionFlow = this;
    TransactionFlowAccountTypeSelectionListener listener = new TransactionFlowAccountTypeSelectionListener() {
      @Override
      public void onTransactionAccountTypeSelectionAvailable(IngenicoAccountType type) {
        commerceLogger.info(String.format("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Success (Type: %s)", type.getId()));
        accountType = type;
        this.onStatusUpdate(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_COMPLETED);
        this.onStateFinished();
      }

      @Override
      public void onTransactionExtAccountTypeSelectionRequestDataAvailable(EnumSet<IngenicoAccountType> allowedAccountTypes) {
        commerceLogger.info("[INGENICO] - DefaultTransactionFlow :: onTransactionExtAccountTypeSelectionRequestDataAvailable");
        transactionFlowListener.onExtAccountTypeSelectionRequired(allowedAccountTypes);
      }

      @Override
      public void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection" + " - Failure -> " + error);
          DeviceOperationSelector.INSTANCE.selectDeviceOperation().onTransactionAccountTypeSelectionFailure(error, defaultTransactionFlow);
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
          sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final AccountTypeSelectionState accountTypeSelectionState = new AccountTypeSelectionState();
    EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);
    if (!transactionFlowProperties.getAllowedAccountTypes().isEmpty()) {
      allowedAccountTypes.addAll(transactionFlowProperties.getAllowedAccountTypes());
    } else {
      allowedAccountTypes.add(IngenicoAccountType.CHECKING);
      allowedAccountTypes.add(IngenicoAccountType.SAVINGS);
    }
    accountTypeSelectionState.setAllowedAccountTypes(allowedAccountTypes);
    setTransactionState(accountTypeSelectionState);
    accountTypeSelectionState.start(rbaWrapper, listener);
    accountTypeSelectionState.execute();
  }

  /**
   * First step after NOT_STARTED. When the checker needs session keys, the POS listener is asked
   * for them. Completion advances to gratuity entry or the transaction type, and failure ends in
   * the failed state.
   */
  public void onStateConfigurationCheck() {
    TransactionFlowConfigurationCheckerListener listener = new TransactionFlowConfigurationCheckerListener() {
      @Override
      public void onConfigurationCheckerRequestsSessionKeys(EnumSet<ECLSessionKeyType> requiredSessionKeys) {
        transactionFlowListener.onConfigurationRequiresSessionKeys(requiredSessionKeys);
      }

      @Override
      public void onConfigurationCheckerFailed(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerFailed" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onConfigurationCheckerCompleted() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerCompleted" + " - Success");
        this.onStateFinished();
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };
    final ConfigurationCheckerTransactionState configurationCheckerTransactionState = new ConfigurationCheckerTransactionState();
    setTransactionState(configurationCheckerTransactionState);
    configurationCheckerTransactionState.initialize(rbaWrapper, this, listener, environment, getTransactionType());
    configurationCheckerTransactionState.execute();
  }

  /**
   * Collects a tip on the reader, based on the base amount, offering the configured quick values
   * and a custom entry if allowed. A failure counts as finished, so the transaction continues with
   * whatever gratuityAmount held before.
   */
  private void startGratuityEntry() {
    TransactionFlowGratuityEntryListener listener = new TransactionFlowGratuityEntryListener() {

      @Override
      public void onGratuityEntryFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onGratuityEntryFailure" + " - Failure -> " + error);
        this.onStateFinished();
      }

      /** The gratuity goes into the amount authorized; with none the transaction goes on without one. */
      @Override
      public void onGratuityEntryAvailable(ECLMoney gratuity) {
        gratuityAmount = gratuity;
        sendStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_COMPLETED);
        // A null tip still reports GRATUITY_ENTRY_COMPLETED, but the POS listener is told only
        // about a real amount.
        if (gratuity != null) {
          transactionFlowListener.onGratuityEntryAvailable(new IngenicoGratuityEntryResponse(gratuity) {
          });
        }
        this.onStateFinished();
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };
    final GratuityEntryTransactionState gratuityEntryTransactionState = new GratuityEntryTransactionState();
    setTransactionState(gratuityEntryTransactionState);
    gratuityEntryTransactionState.initialize(rbaWrapper,
            transactionFlowProperties.getTransactionBaseAmount(),
            listener, environment);
    gratuityEntryTransactionState.setQuickValues(transactionFlowProperties.getGratuityQuickValues());
    gratuityEntryTransactionState.setCustomValueAllowed(transactionFlowProperties.isGratuityCustomEntryAllowed());
    gratuityEntryTransactionState.execute();
  }

  /**
   * Does no more than start the set-payment-type step; both the PIN-entry and the credit routing
   * lead here.
   */
  private void startUnsupportedState() {
    startSetTransactionPaymentType();
  }

  /**
   * Package-private because configureExtraCharges gives it to SurchargePromptState as a callback.
   * The state gets this transaction's prompt handlers. When it asks for more prompts, each is
   * shown on the reader in list order through one shared operation, and an error from any prompt
   * fails the transaction.
   */
  void startCardEligibilityLookup(IngenicoCardEligibilityLookupOutcome cardEligibilityLookupOutcome) {
    TransactionFlowCardEligibilityLookupOutcomeListener listener = new TransactionFlowCardEligibilityLookupOutcomeListener() {
      @Override
      public void onAdditionalPromptsNeeded(List<AdditionalPrompt> additionalPrompts) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onAdditionalPromptsNeeded");
        IngenicoOperation operation = new IngenicoOperation(rbaWrapper);
        for (AdditionalPrompt additionalPrompt : additionalPrompts) {
          additionalPrompt.setListener(new AdditionalPromptListener() {
            @Override
            public void onPromptError(IngenicoRbaWrapperError error) {
              onStateSetTransactionFailure(error, false);
            }

            @Override
            public void onPromptStatus(IngenicoRbaWrapperStatus status) {
              sendStatusUpdate(status);
            }
          });
          additionalPrompt.displayPromptOnCardReader(operation);
        }
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };
    final CardEligibilityLookupOutcomeState cardEligibilityLookupOutcomeState = new CardEligibilityLookupOutcomeState();
    setTransactionState(cardEligibilityLookupOutcomeState);
    cardEligibilityLookupOutcomeState.init(cardEligibilityLookupOutcome, additionalPromptHandlers,
            listener);
    cardEligibilityLookupOutcomeState.execute();
  }

  /**
   * Builds the non-EMV authorization request from the card, PIN, payment type, account type and
   * AVS zip gathered so far, and gives it to the POS listener. The host's answer comes back
   * through sendAuthResponse.
   */
  private void handleAuthResponsePrompt() {
    DefaultTransactionFlow defaultTransactionFlow = this;
    TransactionFlowAuthRequestListener listener = new TransactionFlowAuthRequestListener() {
      @Override
      public void onAuthRequestDataAvailable() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthRequest - onAuthRequestDataAvailable");
        IngenicoTransactionFlowAuthorizationRequest authorizationRequest = new IngenicoTransactionFlowAuthorizationRequest();
        authorizationRequest.setTransactionType(defaultTransactionFlow.transactionFlowProperties.getTransactionType());
        authorizationRequest.setAccountType(accountType);
        authorizationRequest.setPaymentType(paymentType);
        authorizationRequest.setCardData(cardData);
        authorizationRequest.setPinData(pinData);
        authorizationRequest.setAvsZip(defaultTransactionFlow.transactionFlowProperties.getAvsZip());
        transactionFlowListener.onAuthRequestDataAvailable(authorizationRequest);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };
    final AuthRequestTransactionState authRequestTransactionState = new AuthRequestTransactionState();
    setTransactionState(authRequestTransactionState);
    authRequestTransactionState.setListener(listener);
    authRequestTransactionState.execute();
  }

  /**
   * Only APPROVED and DECLINED prompts change transactionApproved; any other prompt leaves it as
   * it was. Completion advances through TXN_AUTH_RESPONSE to the signature or completion decision.
   */
  private void startAuthResponse(final IngenicoAuthorizationResponse authorizationResponse) {
    final TransactionFlowAuthResponseListener listener = new TransactionFlowAuthResponseListener() {
      @Override
      public void onAuthResponseDataAvailable(IngenicoAuthorizationResponse authorizationResponse) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateAuthResponse - Data Available");
        DefaultTransactionFlow.this.authorizationResponse = authorizationResponse;
        IngenicoAuthorizationResponsePrompt responsePrompt = DefaultTransactionFlow.this.authorizationResponse.getResponsePrompt();
        switch (responsePrompt) {
          case APPROVED:
            DefaultTransactionFlow.this.transactionApproved = true;
            break;
          case DECLINED:
            DefaultTransactionFlow.this.transactionApproved = false;
            break;
          default:
            break;
        }
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final AuthResponseState authResponseState = new AuthResponseState();
    setTransactionState(authResponseState);
    authResponseState.init(rbaWrapper,
        this,
        this.extraChargeType,
        listener,
        this.transactionFlowProperties != null ? this.transactionFlowProperties.getOrigin() : null);
    authResponseState.setAuthorizationResponse(authorizationResponse);
    authResponseState.execute();
  }

  /**
   * Chooses the step after a read. For example, a manual entry with AVS required and an empty zip
   * goes to AVS entry first, while other non-chip reads go to payment-type selection. Chip contact
   * starts EMV init. Other quick-chip sources start the payment type only for refunds; otherwise
   * the flow waits for another entry point.
   */
  private void resumeAfterCardRead() {
    if (gratuityFlowActive) {
        startChangeLanguage(TransactionFlowState.CARD_READ, transactionState.getParameters(true));
        return;
    }
    if (!quickChipRead) {
        // AVS entry is needed only for a manual entry, when the properties require it, and when no
        // zip was supplied.
        if ((cardData.getCardSource() == IngenicoCardSource.MANUAL_ENTRY) && transactionFlowProperties.getRequireAvsForManualKeyTransaction()) {
            if (ECLStringUtil.isNullOrEmpty(transactionFlowProperties.getAvsZip(), true)) {
                startAvsEntry();
                return;
            }
        }
      startPaymentTypeSelection();
    } else {
      IngenicoCardSource theCardSource = cardData.getCardSource();
      if (theCardSource == IngenicoCardSource.CHIP_CONTACT) {
        startEmvInit();
      } else if (IngenicoCardSource.isQuickChip(theCardSource)) {
        if (getTransactionType().isRefund()) {
          startSetTransactionPaymentType();
        }
      }
    }
  }

  /**
   * Debit in the US for a purchase goes straight to PIN entry; debit elsewhere, or a US refund,
   * first selects the account type. EBT goes to PIN entry, and anything else, credit included,
   * goes to setting the payment type.
   */
  private void routePaymentType() {
    if (paymentType == IngenicoPaymentType.DEBIT) {
      if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.US && getTransactionType().isPurchase()) {
        startPinEntry();
      } else {
        startAccountTypeSelection();
      }
    } else if (IngenicoPaymentType.isEbt(paymentType)) {
      startPinEntry();
    } else {
      startUnsupportedState();
    }
  }

  /**
   * Asks for the missing zip on the reader; the typed digits reach this state through
   * FlowExecutor's numeric-input branch. Failure is reported as a cancel on the device, and
   * success goes straight to payment-type selection rather than through gotoNextState.
   */
  private void startAvsEntry() {
    RetrieveAvsFieldTransactionState retrieveAvsFieldTransactionState = new RetrieveAvsFieldTransactionState();
    retrieveAvsFieldTransactionState.initialize(this, rbaWrapper, new TransactionFlowRetrieveAvsFieldListener() {
      @Override
      public void failedToRetrieveAvsField() {
        onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice, false);
      }

      @Override
      public void avsFieldRetrievalStatus(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        startPaymentTypeSelection();
      }
    });
    setTransactionState(retrieveAvsFieldTransactionState);
    retrieveAvsFieldTransactionState.execute();
  }

  /**
   * Runs after the non-EMV host answer. When the signature rules require a signature for an
   * approval, it builds a one-rule signature list and an outcome with an unknown result, so
   * cardholder verification captures a signature. Other approvals and all declines go to
   * completion, and other prompts start nothing.
   */
  private void handleAuthResponsePromptDecision() {
    final IngenicoAuthorizationResponsePrompt responsePrompt = authorizationResponse.getResponsePrompt();
    switch (responsePrompt) {
      case APPROVED:
        if (isSignatureRequiredByTransactionProperties(transactionFlowProperties.getTransactionFlowSignatureRules())) {
            CvmRule cvmRule = new CvmRule(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM);
          cardholderMethods = new CvmRuleList(Collections.singletonList(cvmRule));
            cardholderResult =
                    new CardholderValidationOutcome(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM, CardholderValidationResult.RESULT_UNKNOWN);
          onStateCardholderVerification(false);
        } else {
          onStateEmvTransactionComplete(false);
        }
        break;
      case DECLINED:
        onStateEmvTransactionComplete(false);
        break;
      default:
        break;
    }
  }

  /**
   * Unattended devices and card-not-present transactions never need a signature here. Otherwise
   * the rules are checked in order and the first match decides. A base amount of 2500 against a
   * limit rule of 2000 needs a signature, and so does 2000 against 2000, since the check is >=.
   * The credit-only rule is skipped for other payment types and the scan goes on. The amount is
   * the base amount, without the tip.
   */
  private boolean isSignatureRequiredByTransactionProperties(List<IngenicoTransactionFlowSignatureRule> rules) {
    ECLMoney amount = transactionFlowProperties.getTransactionBaseAmount();
    if (configurationHelper.isUnattendedDevice()) {
      commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO"
              + " because device is unattended.");
      return false;
    }

    if (transactionFlowProperties.getCardPresent() == ECLTriState.NO) {
      commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? NO"
              + " because card is not present.");
      return false;
    }

    boolean isSignatureRequired = false;
    boolean rulesPresent = rules != null && !(rules.isEmpty());
    if (rulesPresent) {
      for (IngenicoTransactionFlowSignatureRule signatureRule : rules) {
        if (signatureRule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED) {
          if (paymentType == IngenicoPaymentType.CREDIT) {
            isSignatureRequired = true;
            break;
          }
        } else if (signatureRule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_SIGNATURE_REQUIRED) {
          isSignatureRequired = true;
          break;
        } else if (signatureRule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE) {
          ECLMoney signatureLimit = signatureRule.getTransactionAmountLimit();
          if (amount.getAmount() >= signatureLimit.getAmount()) {
            isSignatureRequired = true;
            break;
          }
        }
      }
      commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties?" +
              " " + isSignatureRequired);
    } else {
      commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties?" +
              " NO because no rules present.");
    }
    return isSignatureRequired;
  }

  /**
   * Starts EMV processing for an inserted card. A refund first adds the PAN-ready step, the device
   * operation may then change the steps, and TRANSACTION_COMPLETE is always added last before
   * execute.
   */
  private void startEmvInit() {
    TransactionFlowEmvInitListener listener = new TransactionFlowEmvInitListener() {
      @Override
      public void onEmvInitSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvInitForEmvContact - Success");
        this.onStateFinished();
      }

      @Override
      public void onEmvInitFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvInitForEmvContact" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final EmvInitState emvInitState = new EmvInitState();
    setTransactionState(emvInitState);
    emvInitState.start(rbaWrapper, null, listener);
    if (getTransactionType().isRefund()) {
      emvInitState.addStep(IngenicoEmvTransactionStep.READ_APPLICATION_DATA_PAN_READY);
    }
    DeviceOperationSelector.INSTANCE.selectDeviceOperation().updateEmvInitTransactionStateBeforeStart(
        emvInitState, cardData != null ? cardData.getCardSource() : null);
    emvInitState.addStep(IngenicoEmvTransactionStep.TRANSACTION_COMPLETE);
    emvInitState.execute();
  }

  /**
   * Its callback is gotoNextState, so when the wait ends, the EMV_TXN_AUTH_WAITING_RESPONSE case
   * moves on to the confirmation.
   */
  private void startEmvWaitingForResponse() {
    EmvTransactionWaitingForResponseState state = new EmvTransactionWaitingForResponseState(null, this::gotoNextState);
    state.execute();
    setTransactionState(state);
  }

  /**
   * Used when the EMV request went out while quick chip is pending; the host's answer then arrives
   * through routeEmvAuthResponse.
   */
  private void startEmvCardReadState() {
    EmvQuickChipWaitingResponseState emvQuickChipWaitingResponseState = new EmvQuickChipWaitingResponseState();
    setTransactionState(emvQuickChipWaitingResponseState);
    emvQuickChipWaitingResponseState.start(rbaWrapper, this,
        this.extraChargeType,
        this.transactionFlowProperties != null ? this.transactionFlowProperties.getOrigin() : null);
    emvQuickChipWaitingResponseState.execute();
  }

  /**
   * Entered from the payment-type, EMV init and application-selection states when the card was
   * read as chip contact; finishing leads to the EMV authorization request.
   */
  private void startPreparingEmvAuthRequest() {
      TransactionFlowPreparingEmvAuthRequestListener listener = new TransactionFlowPreparingEmvAuthRequestListener() {
        @Override
        public void onStateFinished() {
          gotoNextState();
        }
  };
    EmvPreparingAuthRequestTransactionState emvPreparingAuthRequestTransactionState = new EmvPreparingAuthRequestTransactionState();
    setTransactionState(emvPreparingAuthRequestTransactionState);
    emvPreparingAuthRequestTransactionState.initialize(null, listener);
    emvPreparingAuthRequestTransactionState.execute();
  }

  /**
   * Turns swipe fallback off for the rest of the transaction before the request is built. When the
   * request data is ready, the prompt handlers and the gathered fields are added to it, the POS
   * listener receives it, and the flow moves to a waiting state.
   */
  private void startEmvAuthRequestState() {

    TransactionFlowEmvAuthRequestListener listener = new TransactionFlowEmvAuthRequestListener() {
      @Override
      public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest emvAuthorizationRequest) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - onEmvAuthRequestDataAvailable");
        applyAuthRequestPrompts(emvAuthorizationRequest);
        transactionFlowListener.onEmvAuthRequestDataAvailable(emvAuthorizationRequest);
        gotoNextState();
      }
    };
    this.nonEmvInterfaceAllowed = false;
    EmvAuthRequestFlow emvAuthRequestFlow = new EmvAuthRequestFlow();
    setTransactionState(emvAuthRequestFlow);
    // The request carries the TLV data of the authorization request the card reader prepared.
    emvAuthRequestFlow.configure(listener, getTransactionType(), cardSource, terminalStatusHolder.buildAuthorizationRequest(rbaWrapper));
    emvAuthRequestFlow.execute();
  }

  /**
   * True when the server configuration puts cardholder input in the POS, or when the device itself
   * needs that. In that case the reader shows no extra-charge prompts.
   */
  private boolean isInPosConfirmationRequired() {
    IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();
    return (serverTerminalConfiguration != null && serverTerminalConfiguration.getTerminalCardholderInputMode() == ECLTerminalCardholderInputMode.IN_POS)
            || configurationHelper.doesDeviceRequireInPosConfirmation();
  }

  /**
   * Handlers run in the order configureExtraCharges added them, so surcharge or service fee comes
   * before DCC. A null paymentType, as on a chip read that went through no selection, falls back
   * to determinePaymentType.
   */
  private void applyAuthRequestPrompts(IngenicoEmvAuthorizationRequest emvAuthorizationRequest) {
    for (AdditionalPromptHandler additionalPrompt : additionalPromptHandlers) {
      additionalPrompt.updateAuthorizationRequest(emvAuthorizationRequest);
    }

    // Extra charges and DCC confirmed in the POS are decided there, not on the reader.
    if (isInPosConfirmationRequired()) {
      emvAuthorizationRequest.setExtraChargeInfo(null);
      emvAuthorizationRequest.setDccDecision(null);
    }

    // A confirmation stored earlier (quick chip) brings the card's TLV data: quick chip is no
    // longer pending.
    if (emvAuthConfirmation != null) {
      IngenicoTlvData tlvData = emvAuthConfirmation.getTlvData();
      // Only non-empty TLV data replaces tlvData, so an empty tag set keeps quick chip pending.
      if (tlvData != null && !tlvData.getEmvTags().isEmpty()) {
        this.tlvData = tlvData;
      }
    }
    emvAuthorizationRequest.setAccountType(accountType);
    emvAuthorizationRequest.setPaymentType(paymentType != null ? paymentType : determinePaymentType());
    emvAuthorizationRequest.setCardData(cardData);
    emvAuthorizationRequest.setPinData(pinData);
    emvAuthorizationRequest.setAvsZip(transactionFlowProperties.getAvsZip());
  }

  /**
   * Forwards the POS's application choice to the reader. Success advances through the
   * application-selection case into the EMV or non-EMV request path.
   */
  private void startEmvExtApplicationSelectionResponse(IngenicoEmvExtApplicationSelectionResponse emvAppSelectionResponse) {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.onStateEmvExtApplicationSelectionResponse");
    TransactionFlowEmvExtApplicationSelectionResponseListener listener = new TransactionFlowEmvExtApplicationSelectionResponseListener() {
      @Override
      public void onEmvExtApplicationSelectionResponseSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.onStateEmvExtApplicationSelectionResponse - Success");
        this.onStateFinished();
      }

      @Override
      public void onEmvExtApplicationSelectionResponseFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.onStateEmvExtApplicationSelectionResponse"
                + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };
    final EmvExtApplicationSelectionResponseState emvExtApplicationSelectionResponseState = new EmvExtApplicationSelectionResponseState();
    setTransactionState(emvExtApplicationSelectionResponseState);
    emvExtApplicationSelectionResponseState.start(rbaWrapper, listener);
    emvExtApplicationSelectionResponseState.setResponse(emvAppSelectionResponse);
    emvExtApplicationSelectionResponseState.execute();
  }

  /**
   * Decides what a failed confirmation means, in order. A pending swipe fallback restarts the
   * reader with non-EMV interfaces off. Card-removed and chip-cancel errors first send a status.
   * Card-not-supported or invalid-data errors, while non-EMV interfaces are still allowed, switch
   * the modes to swipe fallback and wait for card removal. A device cancel on the device family
   * given by the second argument shows the error on the reader. Everything else goes to the failed
   * state.
   */
  private void handleEmvAuthConfirmationFailure(IngenicoRbaWrapperError error, boolean axium) {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow.handleEmvAuthConfirmationFailure");
    if (isSwipeCardSource()) {
      swipeFallbackPending = false;
      putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(true);
      return;
    }
    switch (error.getCode()) {
      case CARD_REMOVED:
        sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVED);
        break;
      case CancelledCardReadOnDevice:
        // The removal prompt status is sent only for the two contact sources, chip or quick chip.
        if (cardSource == IngenicoCardSource.CHIP_CONTACT  || cardSource == IngenicoCardSource.QUICK_CHIP_CONTACT) {
          sendStatusUpdate(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
        }
          break;
      default:
          break;
    }

    // For example, CardDataInvalid during the chip read leads to fallback, but the same error
    // after startEmvAuthRequestState has cleared nonEmvInterfaceAllowed fails the transaction.
    if (nonEmvInterfaceAllowed && isSwipeFallbackError(error)) {
      cardReaderModes.inSwipeFallback(transactionFlowProperties.getSupportedCardReaderModes().isIncluded(IngenicoCardReaderMode.SWIPE));
      if (axium) {
        // If the card is reported removed, the transaction fails with CardMustBeRemoved; otherwise
        // the flow advances from the wait state through gotoNextState.
        WaitForCardRemovedState.Listener listener = cardRemoved -> {
          if (cardRemoved) {
            commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: Failure -> " + IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved);
            onStateSetTransactionFailure(IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved, false);
          } else {
            gotoNextState();
          }
        };
        WaitForCardRemovedState waitForCardRemovedState = new WaitForCardRemovedState(rbaWrapper, listener);
        setTransactionState(waitForCardRemovedState);
        waitForCardRemovedState.execute();
      } else {
        onStateWaitForCardRemoval(true);
      }
    } else if (error.getCode() == IngenicoRbaWrapperError.Code.CancelledCardReadOnDevice
            && IngenicoConfigurationHelper.getInstance().isAxiumDevice()) {
      commerceLogger.debug("DefaultTransactionFlow.handleEmvAuthConfirmationFailure"
              + " cancelling txn from card reader on PIN entry");
      TxnFailWithDisplayState state = new TxnFailWithDisplayState(error);
      state.init(rbaWrapper, this, false);
      setTransactionState(state);
      state.execute();
    } else {
        onStateSetTransactionFailure(error, false);
    }
  }

  /**
   * Runs the EMV confirmation with the approval known so far, and hands a stored quick-chip
   * confirmation to the flow. When the data arrives, an approved transaction whose confirmation is
   * not approved becomes a reversal if reversal is allowed; otherwise cardholder verification data
   * is taken from the confirmation. The card source is attached and the POS listener notified
   * before advancing.
   */
  void startEmvAuthConfirmation() {
    TransactionFlowEmvAuthConfirmationListener listener = new TransactionFlowEmvAuthConfirmationListener() {
      @Override
      public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - onEmvAuthConfirmationDataAvailable");
        if (transactionApproved) {
          // Clearing transactionApproved here sends EMV_TXN_AUTH_CONFIRMATION down its declined
          // branch to completion.
          if (transactionFlowProperties.isReverseAllowed() && !isConfirmationApproved(emvAuthorizationConfirmation)) {
            onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_REVERSING);
            transactionApproved = false;
          } else {
            storeEmvCryptogramTags(emvAuthorizationConfirmation);
          }
        }
        emvAuthorizationConfirmation.setCardSource(cardData.getCardSource());
        transactionFlowListener.onEmvAuthConfirmationDataAvailable(emvAuthorizationConfirmation);
        this.onStateFinished();
      }

      @Override
      public void onEmvAuthConfirmationFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation" + " - Failure -> " + error);
        handleEmvAuthConfirmationFailure(error, IngenicoConfigurationHelper.getInstance().isAxiumDevice());
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final EmvAuthConfirmationFlow emvAuthConfirmationFlow = new EmvAuthConfirmationFlow();
    setTransactionState(emvAuthConfirmationFlow);
    emvAuthConfirmationFlow.configure(this.rbaWrapper, listener, transactionApproved, transactionFlowProperties.isReverseAllowed());
    // Without a stored confirmation, the flow is configured only with the approval and reversal
    // flags.
    if (emvAuthConfirmation != null) {
      emvAuthConfirmationFlow.setConfirmation(emvAuthConfirmation);
    }
    emvAuthConfirmationFlow.execute();
  }

  /**
   * Both values are parsed from the same tag of the confirmation's TLV data, and each only when
   * still null, so values set earlier in the transaction are kept.
   */
  private void storeEmvCryptogramTags(final IngenicoEmvAuthorizationConfirmation data) {
    String cvmResults;
    if (cardholderMethods == null) {
      cvmResults = data.getTlvData().getEmvTagValue("9F34");
      cardholderMethods = new CvmRuleList(EmvCapabilityCodec.parseCardholderValidationRules(cvmResults));
    }

    if (cardholderResult == null) {
      cvmResults = data.getTlvData().getEmvTagValue("9F34");
      cardholderResult = EmvCapabilityCodec.parseCardholderValidationOutcome(cvmResults);
    }
  }

  /**
   * A missing response-code tag counts as not approved; only the APPROVED and COMPLETED codes
   * count as approved.
   */
  static boolean isConfirmationApproved(final IngenicoEmvAuthorizationConfirmation data) {
    boolean approved = false;
    String responseCodeHex = data.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
    if (responseCodeHex != null) {
      IngenicoConfirmationResponseCode code = IngenicoConfirmationResponseCode.getByCode(responseCodeHex);
      approved = (code == IngenicoConfirmationResponseCode.APPROVED ||
          code == IngenicoConfirmationResponseCode.COMPLETED);
    }
    return approved;
  }

  /**
   * These two chip errors are the only ones that allow falling back to the swipe.
   */
  private boolean isSwipeFallbackError(IngenicoRbaWrapperError error) {
    return error == IngenicoRbaWrapperError.EmvError.CardNotSupported
            || error == IngenicoRbaWrapperError.EmvError.CardDataInvalid;
  }


  /**
   * Marks a redo pending, can narrow the modes to EMV only, and soft-resets the reader. The flow
   * resumes only when the reset reports that it started, with a beep followed by the
   * transaction-type step. A reset failure is only logged and leaves the flow where it was. Swipe
   * fallback calls this with true, the card-removal restart with false.
   */
  public void putCardReaderInReadyToStartModeAndThenSetTransactionTypeForRightCardReadMode(boolean turnOffNonEmvInterfaces) {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead - enter");
    cardReaderRedoPending = true;

    if (turnOffNonEmvInterfaces) {
      commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead"
              + " - disable non-emv interfaces");
      cardReaderModes.inEMVMode();
    }

    IngenicoTerminalSoftResetOperationListener reetListener = new IngenicoTerminalSoftResetOperationListener() {
      @Override
      public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
        commerceLogger.error("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead {}", error);
      }

      @Override
      public void onTerminalSoftResetStarted() {
        commerceLogger.info("[INGENICO] - DefaultTransactionFlow::putCardReaderInReadyToStartModeAndThenSetTransactionTypeForEmvCardRead::onTerminalSoftResetStarted()");
        new IngenicoOperation(rbaWrapper).playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
        onStateSetTransactionType();
      }
    };

    new IngenicoOperation(rbaWrapper).putCardReaderInReadyToStartMode(reetListener);
  }

  /**
   * Shorthand that requests no terminal soft reset.
   */
  public void onStateSetTransactionFailure(IngenicoRbaWrapperError transactionFailureError, boolean customErrorDisplayNeeded) {
    onStateSetTransactionFailure(transactionFailureError, customErrorDisplayNeeded, false);
  }

  /**
   * All failure paths end here. The failed state's listener passes the error, when there is one,
   * to the POS listener and then advances; EMV_TXN_FAILED leads to the finalized state.
   */
  public void onStateSetTransactionFailure(IngenicoRbaWrapperError transactionFailureError, boolean customErrorDisplayNeeded, boolean terminalSoftResetRequested) {
      commerceLogger.debug("DefaultTransactionFlow:onStateSetTransactionFailure error = {}, external? {}",
              transactionFailureError, customErrorDisplayNeeded);
    TransactionFlowEmvTransactionFailedListener transactionFlowEmvTransactionFailedListener = new TransactionFlowEmvTransactionFailedListener() {

      @Override
      public void onStateFinished() {
        gotoNextState();
      }

      @Override
      public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {
          transactionFlowListener.onEmvTransactionFailed(error);
          onStateFinished();
      }

      @Override
      public void onEmvTransactionFailed() {
          onStateFinished();
      }
    };
    final EmvTransactionFailedState emvTransactionFailedState = new EmvTransactionFailedState();
    setTransactionState(emvTransactionFailedState);
    emvTransactionFailedState.init(rbaWrapper, this,
        transactionFlowEmvTransactionFailedListener,
        transactionFailureError, customErrorDisplayNeeded, terminalSoftResetRequested);
    emvTransactionFailedState.execute();
  }

  /**
   * After an approval check on a contact chip card, the device operation decides how card removal
   * is handled before completion; otherwise completion starts directly.
   */
  private void onStateEmvTransactionComplete(final boolean fromTxnApprovedCheck) {
      if (fromTxnApprovedCheck && cardSource == IngenicoCardSource.CHIP_CONTACT) {
          DeviceOperationSelector.INSTANCE.selectDeviceOperation().proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(this);
      } else {
          startEmvTransactionCompleteTransactionState();
      }
  }

  /**
   * Tells the POS that the transaction completed, then advances through EMV_TXN_COMPLETE into the
   * finalized state.
   */
  public void startEmvTransactionCompleteTransactionState() {
      TransactionFlowEmvTransactionCompletedListener listener = new TransactionFlowEmvTransactionCompletedListener() {
          @Override
          public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
              sendStatusUpdate(status);
          }

          @Override
          public void onStateFinished() {
              gotoNextState();
          }

          @Override
          public void onEmvTransactionCompleted() {
              transactionFlowListener.onEmvTransactionCompleted();
              onStateFinished();
          }
      };
      final EmvTransactionCompletedState emvTransactionCompletedState = new EmvTransactionCompletedState();
      setTransactionState(emvTransactionCompletedState);
      emvTransactionCompletedState.setListener(listener);
      emvTransactionCompletedState.execute();
  }

  void markRedoRequested() {
      redoRequested = true;
  }

  /**
   * While quick chip is pending, the answer is folded into a stored confirmation; otherwise the
   * EMV response state sends it on.
   */
  private void routeEmvAuthResponse(IngenicoEmvAuthorizationResponse emvAuthResponse) {
    if (isQuickChipPending()) {
      handleQuickChipAuthResponse(emvAuthResponse);
    } else {
      startEmvAuthResponse(emvAuthResponse);
    }
  }

  private void startEmvAuthResponse(IngenicoEmvAuthorizationResponse emvAuthorizationResponse) {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow::onStateEmvAuthResponse");
    TransactionFlowEmvAuthResponseListener listener = new TransactionFlowEmvAuthResponseListener() {
      @Override
      public void onEmvAuthResponseSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse - Success");
        this.onStateFinished();
      }

      @Override
      public void onEmvAuthResponseFailure(IngenicoRbaWrapperError error) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, false);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };

    final EmvAuthResponseFlow emvAuthResponseFlow = new EmvAuthResponseFlow();
    setTransactionState(emvAuthResponseFlow);
    // Flags are set from the host's result before the state is configured, so the confirmation
    // that follows knows whether the transaction was approved.
    updateApprovalFlags(emvAuthorizationResponse);
    configurationHelper.isUnattendedRbaDevice();
    // A quick-chip card has left the reader, which only shows the result; an inserted card takes
    // the host's response.
    emvAuthResponseFlow.configure(this.rbaWrapper, this, emvAuthorizationResponse, IngenicoCardSource.isQuickChip(cardSource),
        this.extraChargeType,
        listener,
        this.transactionFlowProperties != null ? this.transactionFlowProperties.getOrigin() : null);
    emvAuthResponseFlow.execute();
  }

  /**
   * The quick-chip result is written into the stored confirmation instead of starting a new
   * response state. On approval the APPROVED response code is stored as the hex of its UTF-8
   * bytes, one pair of hex digits per character, so a two-character code becomes four hex digits.
   * The stored confirmation is the card's own, read from the reader when the host response arrives.
   */
  private void handleQuickChipAuthResponse(IngenicoEmvAuthorizationResponse hostResponse) {
    // Approval flags are set first, since they decide whether the APPROVED code is written below.
    updateApprovalFlags(hostResponse);
    emvAuthConfirmation = new AuthorizationConfirmationMapper().buildAuthorizationConfirmation(rbaWrapper);
    if (transactionApproved) {
      // add confirmation response code
      byte[] confirmationResponseCode = IngenicoConfirmationResponseCode.APPROVED.getId().getBytes(StandardCharsets.UTF_8);
      emvAuthConfirmation.getTlvData().putNonEmvTagValue(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId(),
          HexDataUtil.byteArrayToHexString(confirmationResponseCode));
    }
    // The current state may consume the answer; if it does not, the confirmation starts at once
    // with the stored confirmation.
    if (!transactionState.handleEmvAuthResponse(hostResponse)) {
      startEmvAuthConfirmation();
    }
  }

  /**
   * The wait for the host's response ended without one: the card confirms on its own.
   */
  private void startUnsupportedEmvState() {
    startEmvAuthConfirmation();
  }

  /**
   * A surcharge decline counts only on an approval, and partial approval is tracked apart from the
   * approved flag.
   */
  private void updateApprovalFlags(IngenicoEmvAuthorizationResponse emvAuthorizationResponse) {
    transactionApproved = ECLTransactionAuthorizationResult.isApproved(
            emvAuthorizationResponse.getTransactionAuthorizationResult());
    partiallyApproved = emvAuthorizationResponse.getTransactionAuthorizationResult() ==
            ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
    surchargeDeclined =
        transactionApproved && emvAuthorizationResponse.getSurchargeStatus() == ECLSurchargeStatus.DECLINED;
  }

  /**
   * Builds a new ECLMoney from the base amount and adds the tip only in the gratuity flow. A base
   * of 1000 with a tip of 150 gives 1150; with the gratuity flow off, the tip is left out even if
   * one was set.
   */
  public ECLMoney getTransactionAuthAmount() {
    ECLMoney orig = transactionFlowProperties.getTransactionBaseAmount();
    ECLMoney original = new ECLMoney(orig.getCurrencyCode(), orig.getAmount());
    if (transactionFlowProperties.useGratuityFlow() && gratuityAmount != null) {
      return ECLMoneyUtil.add(original, gratuityAmount);
    } else {
      return original;
    }
  }

  IngenicoTransactionType getTransactionType() {
    return transactionFlowProperties.getTransactionType();
  }

  public void onStateWaitForCardRemoval(boolean isAfterCardRead) {
    onStateWaitForCardRemoval(isAfterCardRead, false);
  }

  /**
   * After a card read, the initial removal state is used, whose next step resumes the read with
   * the saved parameters. Otherwise the end-of-transaction removal state is used, which leads to
   * cardholder verification or completion. Both call gotoNextState through their listener.
   */
  public void onStateWaitForCardRemoval(boolean isAfterCardRead, boolean notifyServiceOnEncounteredError) {
      EmvTransactionRemoveCardState.Listener listener = this::gotoNextState;
      IngenicoOperation operation = new IngenicoOperation(rbaWrapper);
      EmvTransactionRemoveCardState emvTransactionRemoveCardState;
      if (isAfterCardRead) {
          emvTransactionRemoveCardState =
                  new EmvRemoveCardInitialState(operation, listener, notifyServiceOnEncounteredError);
      } else {
          emvTransactionRemoveCardState = new EmvTransactionRemoveCardState(operation, listener, notifyServiceOnEncounteredError);
      }
    setTransactionState(emvTransactionRemoveCardState);
    emvTransactionRemoveCardState.execute();
  }

  /**
   * True only when a cardholder outcome exists and it needs a signature capture.
   */
  private boolean isCardRemovalRequired() {
    return cardholderResult != null && cardholderResult.needsSignatureCapture();
  }

  /**
   * Checks the cardholder with the stored outcome, the card data, the signature option, the
   * transaction type and the country. The POS listener is told when a signature is needed and when
   * one is captured, and failure uses the error display the state chooses.
   */
  private void onStateCardholderVerification(boolean isSignatureFallbackAllowed) {
    final TransactionFlowCardholderVerificationListener listener = new TransactionFlowCardholderVerificationListener() {
      @Override
      public void onCardholderVerificationSuccess() {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - Success");
        this.onStateFinished();
      }

      @Override
      public void onCardholderVerificationFailure(IngenicoRbaWrapperError error, boolean useDefaultErrorDisplay) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification" + " - Failure -> " + error);
        DefaultTransactionFlow.this.onStateSetTransactionFailure(error, useDefaultErrorDisplay);
      }

      @Override
      public void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason) {
        commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification" + " - onSignatureRequired");
        transactionFlowListener.onSignatureRequired(signatureRequestReason);
      }

      @Override
      public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse) {
        transactionFlowListener.onSignatureCaptureDataAvailable(signatureCaptureResponse);
      }

      @Override
      public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
        sendStatusUpdate(status);
      }

      @Override
      public void onStateFinished() {
        gotoNextState();
      }
    };
    final CardholderVerificationState cardholderVerificationState = new CardholderVerificationState();
    setTransactionState(cardholderVerificationState);
    cardholderVerificationState.start(rbaWrapper, listener, cardholderResult, this.cardData,
        this.transactionFlowProperties.getSignatureOption(),
        this.transactionFlowProperties.getTransactionType(),
        this.configurationHelper.getTerminalCountryCode(),
        isSignatureFallbackAllowed);
    cardholderVerificationState.execute();
  }

  /**
   * Undoes swipe-fallback or EMV-only narrowing by rebuilding the modes from the properties.
   */
  void resetCardReaderModes() {
    cardReaderModes = new CardReaderModes(transactionFlowProperties.getSupportedCardReaderModes());
  }

  public void setCardRemovedPromptNotificationSent(boolean isCardRemovedPromptSent) {
    this.cardRemovedPromptSent = isCardRemovedPromptSent;
  }

  /**
   * Records CARD_REMOVE_PROMPTED before forwarding; with no listener set, the status is dropped.
   */
  public void sendStatusUpdate(IngenicoRbaWrapperStatus rbaWrapperStatus) {
    if (rbaWrapperStatus == IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED) {
      setCardRemovedPromptNotificationSent(true);
    }
    if (transactionFlowListener != null) {
      transactionFlowListener.onStatusUpdate(rbaWrapperStatus);
    }
  }

  /**
   * The old state's onExit runs before the new one is installed, and a null in either place is
   * logged but still assigned. Most callers install a state before executing it, so reader
   * responses routed by FlowExecutor reach the new state.
   */
  public void setTransactionState(BaseTransactionFlowState baseTransactionFlowState) {
    if (transactionState == null) {
      commerceLogger.error("unexpected null");
    } else {
      transactionState.onExit();
    }
    if (baseTransactionFlowState == null) {
      commerceLogger.error("setting to null");
    }
    commerceLogger.debug("set state to {} from {}",
        baseTransactionFlowState == null ? "null" : baseTransactionFlowState.getState().toString(),
        transactionState != null ? transactionState.getState().toString() : "null");
    transactionState = baseTransactionFlowState;
  }

  public void ignoreNextFormResponse() {
    ignoredFormResponseCount++;
  }

  public enum CancelAction {
    unableToCancel, cancelSignature, cancelTransaction
  }

  /**
   * Maps the current state to a cancel decision by its enum ordinal, so the result depends on the
   * declaration order of TransactionFlowState, and inserting or reordering constants there changes
   * it. With no state, or an ordinal not listed, the answer is to cancel the transaction. The
   * first group cancels only when shouldCancelTransactionForPinEntry is true, the second always
   * answers unableToCancel, and ordinal 37 answers cancelSignature.
   */
  public CancelAction doWhatWithCancel(boolean shouldCancelTransactionForPinEntry) {
    CancelAction action = CancelAction.cancelTransaction;
    BaseTransactionFlowState txnState = transactionState;
    if (txnState != null) {
      TransactionFlowState flowState = txnState.getState();
      commerceLogger.info("[INGENICO] - doWhatWithCancel (state: {})", flowState);
      // cases are TransactionFlowState ordinals
      switch (flowState.ordinal()) {
        case 17:
        case 19:
        case 27:
        case 29:
        case 30:
          if (shouldCancelTransactionForPinEntry) {
            action = CancelAction.cancelTransaction;
          } else {
            action = CancelAction.unableToCancel;
          }
          break;
        case 31:
        case 38:
        case 39:
        case 42:
          action = CancelAction.unableToCancel;
          break;
        case 37:
          action = CancelAction.cancelSignature;
          break;
        default:
          action = CancelAction.cancelTransaction;
      }
    }
    return action;
  }

  /**
   * A redo with resetAfter set to false.
   */
  void redoCardRead() {
    putCardReaderInReadyToRedoCardRead(false);
  }

  /**
   * Resets extra charges and EMV data, clears redoRequested, marks a redo pending and soft-resets
   * the reader. Once the reset starts, it beeps and resumes at the amount step, skipping the
   * transaction-type step. A failed reset is only logged.
   */
  void putCardReaderInReadyToRedoCardRead(boolean resetAfter) {
    commerceLogger.debug("[INGENICO] - DefaultTransactionFlow :: putCardReaderInReadyToRedoCardRead");
    resetTransactionState();
    redoRequested = false;
    cardReaderRedoPending = true;
    IngenicoTerminalSoftResetOperationListener reetListener = new IngenicoTerminalSoftResetOperationListener() {
      @Override
      public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
        commerceLogger.error("[INGENICO] - DefaultTransactionFlow.putCardReaderInReadyToRedoCardRead.onTerminalSoftResetFailure {}", error);
      }

      @Override
      public void onTerminalSoftResetStarted() {
        commerceLogger.info("[INGENICO] - DefaultTransactionFlow.putCardReaderInReadyToRedoCardRead.onTerminalSoftResetStarted()");
        new IngenicoOperation(rbaWrapper).playBeep(IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
        onStateSetTransactionAmount();
      }
    };

    new IngenicoOperation(rbaWrapper).putCardReaderInReadyToStartMode(reetListener, resetAfter);
  }

  /**
   * Rebuilds the prompt handlers from the same properties and drops the card TLV data and any
   * stored confirmation, so a quick-chip source counts as pending again.
   */
  private void resetTransactionState() {
    configureExtraCharges(this.transactionFlowProperties);
    this.tlvData = null;
    this.emvAuthConfirmation = null;
  }

    /**
     * Returns the appropriate {@link ECLEmvApplicationProviderRid} derived from
     * the given {@link IngenicoTlvData} the EMV tags it contains.
     *
     * @param tlvData Contains the TLV data used in extracting the application
     *                provider RID
     * @return The derived application provider RID
     */
  private ECLEmvApplicationProviderRid determineApplicationProvider(
          IngenicoTlvData tlvData) {
    if (tlvData == null || tlvData.getEmvTags() == null) {
      return ECLEmvApplicationProviderRid.UNKNOWN;
    }
    // Copies each tag with its value into a map for the provider lookup.
    Map<String, String> tags = new HashMap<>();
    for (String tag : tlvData.getEmvTags()) {
      tags.put(tag, tlvData.getEmvTagValue(tag));
    }
    return ECLEmvApplicationProviderRid
            .determineApplicationProviderFromTlvDataMap(tags);
  }

  /**
   * Restricts only unattended devices, and null properties return no error. Refunds, cash
   * advances, or any EBT type among the allowed payment types are rejected; keyless unattended
   * devices also reject balance inquiries.
   */
  private IngenicoRbaWrapperError validateTransactionProperties(IngenicoTransactionFlowProperties transactionFlowProperties) {
    if (transactionFlowProperties != null && configurationHelper.isUnattendedDevice()) {
      IngenicoTransactionType transactionType = transactionFlowProperties.getTransactionType();
      if (transactionType.isRefund()
              || IngenicoPaymentType.isEbt(transactionFlowProperties.getAllowedPaymentTypes())
              || transactionType.isCashAdvance()) {
        return IngenicoRbaWrapperError.TransactionError.TransactionTypeNotSupported;
      } else if (configurationHelper.isUnattendedKeylessDevice() && transactionType.isBalanceInquiry()) {
        return IngenicoRbaWrapperError.TransactionError.TransactionTypeNotSupported;
      }
    }
    return null;
  }

  /**
   * Starts from no handlers and NONE each time. Only purchases with a server configuration and
   * without in-POS confirmation get prompts. A surcharge is chosen over a service fee when both
   * are allowed, and is skipped if the properties bypass it. With a surcharge allowed and DCC
   * supported, for example, the list holds the surcharge prompt and then the DCC handler, and
   * extraChargeType is CREDIT_SURCHARGE.
   */
  private void configureExtraCharges(IngenicoTransactionFlowProperties transactionFlowProperties) {
    additionalPromptHandlers = new ArrayList<>();
    extraChargeType = ECLExtraChargeType.NONE;
    if (!transactionFlowProperties.getTransactionType().isPurchase()) {
      return;
    }
    IngenicoTerminalConfiguration serverTerminalConfiguration = configurationHelper.getServerTerminalConfiguration();
    if (serverTerminalConfiguration == null  || isInPosConfirmationRequired())  {
      return;
    }
    if (serverTerminalConfiguration.getSurchargePreference() != null && serverTerminalConfiguration.getSurchargePreference().isCreditSurchargeAllowed()) {
      if (!transactionFlowProperties.getBypassSurchargeIfAllowed()) {
        additionalPromptHandlers.add(new SurchargePromptState(transactionFlowProperties, this::startCardEligibilityLookup));
        extraChargeType = ECLExtraChargeType.CREDIT_SURCHARGE;
      }
    } else if (serverTerminalConfiguration.getServiceFeePreference() != null
            && serverTerminalConfiguration.getServiceFeePreference().isServiceFeeAllowed()
            && transactionFlowProperties.getTransactionType() != IngenicoTransactionType.CASH_ADVANCE) {
      additionalPromptHandlers.add(new ServiceFeeAndZipPromptHandler(transactionFlowProperties));
      extraChargeType = serverTerminalConfiguration.getServiceFeePreference().getServiceFeeType() ==
              ECLServiceFeeType.FIXED_AMOUNT ? ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT :
              ECLExtraChargeType.SERVICE_FEE_PERCENTAGE;
    }

    if (transactionFlowProperties.getDccSupported()) {
      additionalPromptHandlers.add(new DccAdditionalPromptHandler(this, configurationHelper,
              serverTerminalConfiguration.getCurrencyCode() != null ? serverTerminalConfiguration.getCurrencyCode().getIsoNumericCode() : ""));
    }
  }

  /**
   * Pending means a quick-chip card source for which no TLV data has yet been taken from a stored
   * confirmation.
   */
  private boolean isQuickChipPending() {
    return IngenicoCardSource.isQuickChip(cardSource) && tlvData == null;
  }

  /**
   * False when no store-and-forward account is set.
   */
  private boolean isAuthorizingOffline() {
    return (storeAndForwardAccount != null && storeAndForwardAccount.isAuthorizingOffline());
  }

  /**
   * Shows a predefined message at once, outside the queue, with no response listener.
   */
  public void displayCustomizedMessageOnCardReader(IngenicoPredefinedMessageType predefinedMessageType) {
    IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest(predefinedMessageType);
    IngenicoOperation operation = new IngenicoOperation(rbaWrapper);
    operation.showPredefinedMessage(request, null);
  }
}
