/*
 * Runs one card payment on the reader as a chain of stages, each a FlowState object held in the
 * single state field. Public entry points wrap their work in QueuedCommand objects and hand them
 * to the message queue that setTransactionFlowListener creates, so that method must run first or
 * the commands are only logged as errors. Each start method builds a listener, installs a new
 * state through setTransactionState and sets it going; the listener's proceed calls gotoNextState,
 * which picks the next stage from the current state's flow state. Reader responses reach
 * TransactionMessageLogger, which forwards some kinds to the current state through
 * dispatchToState. Fields such as cardData, tlvData, authorized, cvmList and cvmResult carry
 * results from one stage to the next, and finishTransaction detaches the queue and installs
 * FinalizedState.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.AbortResponse;
import com.fenterio.terminal.roam.AmountResponse;
import com.fenterio.terminal.roam.BatteryResponse;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.CardResponse;
import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.terminal.roam.QueuedCommand;
import com.fenterio.terminal.roam.ConfigResponse;
import com.fenterio.terminal.roam.CryptogramResponse;
import com.fenterio.terminal.roam.CvmEvaluation;
import com.fenterio.terminal.roam.CvmRuleEntry;
import com.fenterio.terminal.roam.CvmRuleList;
import com.fenterio.terminal.roam.DeviceResponse;
import com.fenterio.terminal.roam.ErrorResponse;
import com.fenterio.terminal.roam.EventCallbackHandler;
import com.fenterio.terminal.roam.EmvResponse;
import com.fenterio.terminal.roam.KeyResponse;
import com.fenterio.terminal.roam.MessageQueue;
import com.fenterio.terminal.roam.MessageVisitor;
import com.fenterio.terminal.roam.PairingResponse;
import com.fenterio.terminal.roam.PinResponse;
import com.fenterio.terminal.roam.ProgressResponse;
import com.fenterio.terminal.roam.ReceiptResponse;
import com.fenterio.terminal.roam.ResetResponse;
import com.fenterio.terminal.roam.ResultResponse;
import com.fenterio.terminal.roam.RuaAccountType;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaCardReaderMode;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaTransactionFlowSignatureRuleType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.SignatureResponse;
import com.fenterio.terminal.roam.SimpleResponse;
import com.fenterio.terminal.roam.StatusResponse;
import com.fenterio.terminal.roam.TimeoutResponse;
import com.fenterio.terminal.roam.TrackResponse;
import com.fenterio.terminal.roam.VersionResponse;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.dto.RuaEmvApplicationSelectionResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowProperties;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowSignatureRule;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.operation.listener.CompletionListener;
import com.fenterio.terminal.roam.transaction.listener.AuthorizationListener;
import com.fenterio.terminal.roam.transaction.listener.AuthorizationRequestListener;
import com.fenterio.terminal.roam.transaction.listener.CancelListener;
import com.fenterio.terminal.roam.transaction.listener.CardReadListener;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthConfirmationListener;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthRequestListener;
import com.fenterio.terminal.roam.transaction.listener.EmvCompletionListener;
import com.fenterio.terminal.roam.transaction.listener.ResultListener;
import com.fenterio.terminal.roam.transaction.listener.RuaDefaultTransactionFlowListener;
import com.fenterio.terminal.roam.transaction.listener.SignatureListener;
import com.fenterio.terminal.roam.operation.listener.TimeoutListener;
import com.fenterio.terminal.roam.transaction.listener.TransactionFailureListener;
import com.fenterio.terminal.roam.transaction.listener.WrapperErrorListener;
import com.fenterio.terminal.roam.util.CardholderValidationParser;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DefaultTransactionFlow extends AbstractFlowMarker
{
	/**
	 * Package-private and static so CardReaderStopListener can log through the same logger.
	 */
	static final CommerceLogger logger = CommerceLogger.getLogger(DefaultTransactionFlow.class);
	
	/**
	 * Handed to new states by the start methods, which set some or all of these three as fields
	 * before starting the state.
	 */
	private final EventCallbackHandler eventCallbackHandler;
	private final RoamConfiguration configuration;
	private final RuaConnectivityHelper connectivityHelper;
	
	/**
	 * Created by setTransactionFlowListener and cleared by finishTransaction; while null,
	 * sendCommand drops each command with an error log, so entry points called before the listener
	 * is set or after a transaction ends do nothing.
	 */
	private MessageQueue commandProcessor = null;
	/**
	 * Receives status updates, request data and outcomes; notifyStatus checks it for null, but the
	 * other calls use it directly, so it must be set before a transaction starts.
	 */
	private RuaDefaultTransactionFlowListener transactionFlowListener = null;
	
	/**
	 * The current stage. It starts as NotStartedState, changes only through setTransactionState,
	 * and is where dispatchToState sends each forwarded reader response and where gotoNextState
	 * reads the flow state that picks the next stage.
	 */
	private FlowState state = new NotStartedState();
	/**
	 * True when the card was read by EMV contact, or contactless with EMV contactless support;
	 * gotoNextState uses it after the card read to choose the EMV authorization request over the
	 * plain one. Cleared by initCardReader and at each startCardRead.
	 */
	private boolean emvCardRead = false;
	
	// transaction properties - defaults/initial values
	private ECLMoney baseAmount = null;
	/**
	 * Filled with a zero amount in the base amount's currency the first time an authorization
	 * request is built with gratuity enabled while this is null; getTotalAmount adds it only when
	 * gratuity is enabled.
	 */
	private ECLMoney gratuityAmount = null;
	/**
	 * Set from the transaction properties; isDccPurchase checks whether it is a purchase.
	 */
	private RuaTransactionType transactionType = null;
	private boolean gratuityEnabled = false;
	/**
	 * From the properties; together with a purchase type and a contactless card it makes
	 * startEmvAuthRequest decide on DCC bypass.
	 */
	private boolean dccSupported = false;
	
	/**
	 * Replaced, not merged, by each storeTransactionProperties call; isSignatureRequired reads
	 * them when a non-EMV transaction has been authorized.
	 */
	private final List<RuaTransactionFlowSignatureRule> signatureRules = new ArrayList<>();
	/**
	 * Passed to CardholderVerificationState when verification starts.
	 */
	private ECLSignatureOption signatureOption;
	
	/**
	 * Built by configureCardReaderModes from the properties and the device information;
	 * initCardReader resets it and the EMV fallback path switches it into fallback, so it must be
	 * configured before initCardReader runs.
	 */
	private CardReaderModes cardReaderModes = null;
	
	/**
	 * storeTransactionProperties adds to this set without clearing it first.
	 */
	private final Set<RuaPaymentType> allowedPaymentTypes = new TreeSet<>();
	private Set<RuaAccountType> allowedAccountTypes = new TreeSet<>();
	
	// transaction temporary state
	private boolean authorized = false;
	/**
	 * Starts true and is cleared by startEmvAuthRequest; while true, a fallback error during EMV
	 * auth confirmation sends the reader modes into fallback and prompts card removal instead of
	 * failing the transaction.
	 */
	private boolean fallbackAllowed = true;
	/**
	 * Card data, TLV data, response type and response parameters from the card read, stored
	 * together by the read listener before it proceeds; later stages read them, for example
	 * startEmvAuthRequest takes the CVM result and handleEmvAuthResponse the application
	 * identifier from responseParameters.
	 */
	private RuaCardData cardData = null;
	private RuaTlvData tlvData = null;
	private ResponseType responseType;
	private Map<Parameter, Object> responseParameters = null;
	/**
	 * Fixed at CREDIT, so every non-EMV authorization request is a credit request and a
	 * NON_EMV_CREDIT_SIGNATURE_REQUIRED rule always calls for a signature.
	 */
	private final RuaPaymentType paymentType = RuaPaymentType.CREDIT;
	/**
	 * Sent as the account type of each non-EMV authorization request.
	 */
	private final RuaAccountType accountType = null;
	/**
	 * Kept from the last non-EMV authorization response; the authorized flag is set from that
	 * response or from the EMV authorization response, and chooses between cardholder verification
	 * and card-read completion.
	 */
	private RuaAuthorizationResponse authorizationResponse = null;
	/**
	 * Reader response whose parameters feed EMV auth confirmation; set by the card read's reader
	 * event or by the EMV auth response result, and read by startEmvAuthConfirmation, which needs
	 * it non-null.
	 */
	private RuaResponse emvResponse = null;
	/**
	 * Logs completion of each reader stop request sent by sendStopRequest.
	 */
	private CompletionListener stopListener = null;
	
	/**
	 * CVM rule list and result. startEmvAuthRequest sets both from card data, startVerification
	 * sets a single signature rule for a non-EMV transaction, and EMV auth confirmation fills
	 * either one only if it is still null.
	 */
	CvmRuleList cvmList = null;
	CvmEvaluation cvmResult = null;
	
	/**
	 * Stores the collaborators and creates the stop listener; no queue exists until
	 * setTransactionFlowListener is called.
	 */
	public DefaultTransactionFlow(final EventCallbackHandler eventCallbackHandler, final RoamConfiguration configuration, final RuaConnectivityHelper connectivityHelper)
	{
		this.eventCallbackHandler = eventCallbackHandler;
		this.configuration = configuration;
		this.connectivityHelper = connectivityHelper;
		this.stopListener = new CardReaderStopListener(this);
	}
	
	/**
	 * Detaches the queue from the event handler before installing FinalizedState; after this,
	 * sendCommand only logs until setTransactionFlowListener creates a new queue.
	 */
	private void finishTransaction()
	{
		eventCallbackHandler.removeListener(commandProcessor);
		this.commandProcessor = null;
		setTransactionState(new FinalizedState());
	}
	
	/**
	 * Final stage for both the approved and the declined path: installs
	 * EmvTransactionCompleteState, starts it with a listener that reports completion to the flow
	 * listener and then calls gotoNextState, and asks the state to send its stop.
	 */
	private void startCardReadTransaction()
	{
		final EmvCompletionListener completionListener = new EmvCompletionListener() {
			@Override
			public void proceed()
			{
				gotoNextState();
			}

			@Override
			public void onEmvTransactionCompleted()
			{
				onStatusUpdate(RuaWrapperStatus.CARD_READER_TRANSACTION_COMPLETED);
				transactionFlowListener.onEmvTransactionCompleted();
				proceed();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		
		final EmvTransactionCompleteState newState = new EmvTransactionCompleteState();
		newState.responseHandler = eventCallbackHandler;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		// Set only for quick-chip card reads.
		newState.removePromptShown = responseType == ResponseType.CONTACT_QUICK_CHIP_RESPONSE_DOL;
		if (cardData != null) newState.cardReadSource = cardData.getCardReadSource();
		setTransactionState(newState);
		
		newState.start(completionListener);
		
		newState.sendStop();
	}

	/**
	 * Sends the reader stop through the command queue, so the queue executes it like the public
	 * entry points rather than inside the current call.
	 */
	private void stopCardReader()
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				sendStopRequest();
			}
		});
	}
	
	/**
	 * Public entry to end the transaction with an error; the work runs as a queued command, and a
	 * failure started here passes hasRequest as true.
	 */
	public void endTransactionWithError(final RuaWrapperError error)
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				// A state that handles the transaction end itself takes the error over. Otherwise an
				// active state gets first chance to handle the error and fails the transaction only if
				// it declines, and an inactive state reports the end as ignored.
				if (!state.handleTransactionEnd())
				{
					if (state.isActive())
					{
						if (!state.handleError(error))
						{
							handleTransactionFailure(error, true);
						}
					}
					else
					{
						transactionFlowListener.onIgnoredEmvTransactionEnd();
					}
				}
			}
		});
	}
	
	/**
	 * Queued attempt to restart the card read on the current state with this flow; if the state
	 * declines to start, the error goes first to an active state, then to a transaction failure,
	 * and an inactive state reports it as an ignored transaction end.
	 */
	public void restartCardRead(final RuaWrapperError error)
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				if (!state.start(DefaultTransactionFlow.this))
				{
					if (state.isActive())
					{
						if (!state.handleError(error))
						{
							handleTransactionFailure(error, true);
						}
					}
					else
					{
						transactionFlowListener.onIgnoredEmvTransactionEnd();
					}
				}
			}
		});	
	}

	/**
	 * Queues delivery of a non-EMV authorization response; unlike sendEmvAuthResponse it does not
	 * check the current state first.
	 */
	public void sendAuthResponse(final RuaAuthorizationResponse response)
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				startAuthResponse(response);
			}
		});
	}

	/**
	 * Sends the final EMV application selection with the chosen application's AID straight to the
	 * device's transaction manager; the flow state is not changed here, and the reader's reply
	 * comes back through the response handler made for these parameters.
	 */
	public void sendEmvApplicationSelectionResponse(final RuaEmvApplicationSelectionResponse response)
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				final Map<Parameter, Object> parameters = new HashMap<>();
				parameters.put(Parameter.Command, Command.EMVFinalApplicationSelection);
				final String aid = response.getApplication().getAid();
				parameters.put(Parameter.ApplicationIdentifier, aid);
				
				RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(eventCallbackHandler, parameters));
			}
		});
	}

	/**
	 * Queues an EMV authorization response, which is acted on only while the current state is
	 * blocking; otherwise the flow listener hears that it was ignored.
	 */
	public void sendEmvAuthResponse(final RuaEmvAuthorizationResponse response)
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				if (state.isBlocking())
				{
					handleEmvAuthResponse(response);
				}
				else
				{
					transactionFlowListener.onIgnoredAuthResponse();
				}
			}
		});
	}

	/**
	 * Must be called before any queued entry point. Each call creates a new queue listener on the
	 * event handler with a fresh TransactionMessageLogger, which is how reader responses reach
	 * dispatchToState.
	 */
	public void setTransactionFlowListener(final RuaDefaultTransactionFlowListener listener)
	{
		this.transactionFlowListener = listener;
		commandProcessor = eventCallbackHandler.createListener(new TransactionMessageLogger(null));
	}
	
	/**
	 * Queued start of a transaction; startTransactionFlow accepts it only when the current state
	 * is idle.
	 */
	public void startTransaction(final RuaTransactionFlowProperties properties)
	{
		sendCommand(new QueuedCommand() {
			
			@Override
			public void execute()
			{
				startTransactionFlow(properties);
			}
		});
	}
	
	/**
	 * Runs after a non-EMV authorization response. Only an authorized transaction whose signature
	 * rules call for one goes to cardholder verification, using a one-entry CVM list and result
	 * for signature; every other case goes to card-read completion. For example, authorized with a
	 * single amount-limit rule of 25.00 and a base amount of 30.00 leads to verification.
	 */
	private void startVerification()
	{
		if (authorized)
		{
			final boolean needSig = isSignatureRequired(signatureRules, baseAmount);
			if (needSig)
			{
				final CvmRuleEntry entry = new CvmRuleEntry(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM);
				cvmList = new CvmRuleList(Collections.singletonList(entry));
				cvmResult = new CvmEvaluation(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM, CardholderValidationResult.RESULT_UNKNOWN);
				startCardholderVerification();
			}
			else
			{
				startCardReadTransaction();
			}
		}
		else
		{
			startCardReadTransaction();
		}
	}
	
	/**
	 * Returns a new money value copied from the base amount, plus the gratuity when gratuity is on
	 * and an amount is set. For example, base 1000 with gratuity 150 in the same currency gives
	 * 1150; with gratuity off the result is 1000. baseAmount must already be set.
	 */
	private ECLMoney getTotalAmount()
	{
		ECLMoney totalAmount = new ECLMoney(baseAmount.getCurrencyCode(), baseAmount.getAmount());
		if (gratuityEnabled && this.gratuityAmount != null)
		{
			totalAmount = ECLMoneyUtil.add(totalAmount, this.gratuityAmount);
		}
		return totalAmount;
	}
	
	/**
	 * A DCC purchase needs both DCC support from the properties and a purchase transaction type.
	 */
	private boolean isDccPurchase()
	{
		return this.dccSupported && RuaTransactionType.isPurchase(this.transactionType);
	}
	
	/**
	 * Each stop uses a new RuaOperation whose completion goes to stopListener, which only logs.
	 */
	private void sendStopRequest()
	{
		final RuaOperation operation = new RuaOperation(eventCallbackHandler, configuration, connectivityHelper);
		operation.cardReaderStopListener = stopListener;
		operation.stopCardReaderTransaction(new RuaCardReaderTransactionStopRequest());
	}
	
	/**
	 * True only when a CVM result exists and it asks for signature capture.
	 */
	private boolean isCvmResultAvailable()
	{
		return cvmResult != null && cvmResult.needsSignatureCapture();
	}

	/**
	 * Non-EMV authorization request stage. The state is installed first, then the listener's
	 * onTransactionCancelled is called directly: it builds the request from the stored card data
	 * and amounts, hands it to the flow listener and calls gotoNextState. PIN data is always null
	 * on this path.
	 */
	private void startAuthRequest()
	{
		final AuthorizationRequestListener listener = new AuthorizationRequestListener() {
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}
			
			@Override
			public void onTransactionCancelled()
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateAuthRequest - onAuthRequestDataAvailable");

				final RuaTransactionFlowAuthorizationRequest request = new RuaTransactionFlowAuthorizationRequest();
				request.setTransactionType(transactionType);
				request.setAccountType(accountType);
				request.setPaymentType(paymentType);
				request.setCardData(cardData);
				request.setPinData(null);
				request.setTransactionBaseAmount(baseAmount);
				// With gratuity enabled and no gratuity yet, a zero gratuity in the base currency
				// is stored and sent, so the auth amount equals the base amount; for a base of
				// 2000 the request carries gratuity 0 and auth amount 2000.
				if (gratuityEnabled)
				{
					if (gratuityAmount == null)
					{
						gratuityAmount = new ECLMoney(baseAmount.getCurrencyCode(), 0L);
					}
					request.setTransactionGratuityAmount(gratuityAmount);
				}
				request.setTransactionAuthAmount(getTotalAmount());
				// Only a MOBY5500 reader sets the Mpos acceptance device flag on the request.
				if (RuaDeviceManager.getInstance().getDeviceType() == DeviceType.MOBY5500)
				{
					request.setMposAcceptanceDevice(true);
				}
				transactionFlowListener.onAuthRequestDataAvailable(request);
				proceed();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		
		final AuthRequestTransactionState newState = new AuthRequestTransactionState();
		newState.cardData = this.cardData;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
		
		newState.listener = listener;
		listener.onTransactionCancelled();
	}
	
	/**
	 * Card read stage. The read listener stores the card results, flags an EMV read and calls
	 * gotoNextState; a reader event instead jumps straight to EMV auth confirmation with that
	 * response, and a failure goes to handleTransactionFailure without a request.
	 */
	private void startCardRead()
	{
		final DefaultTransactionFlow flow = this;
		final CardReadListener readListener = new CardReadListener() {
			
			@Override
			public void onResponse(final ResponseType responseType, final RuaCardData card, final RuaTlvData tlv, final Map<Parameter, Object> params)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onCardReaderTransactionDataAvailable - Success");
				logger.debug("[RUA] DefaultTransactionFlow :: onCardReaderTransactionDataAvailable - ResponseType: " + responseType);
				
				// Contact chip always counts as EMV; contactless counts only when the card
				// supports EMV contactless, so a plain contactless read follows the non-EMV
				// authorization path.
				if((card.getCardReadSource() == RuaCardReadSource.EMV_CONTACT) || (card.getCardReadSource() == RuaCardReadSource.CONTACTLESS && card.isEmvContactlessSupported()))
				{
					emvCardRead = true;
				}
				// All four results are stored before proceed, because gotoNextState and the stages
				// after it read these fields.
				DefaultTransactionFlow.this.responseType = responseType;
				DefaultTransactionFlow.this.cardData = card;
				DefaultTransactionFlow.this.tlvData = tlv;
				DefaultTransactionFlow.this.responseParameters = params;
				proceed();
			}
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}
			
			@Override
			public void onFailure(final RuaWrapperError error)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onCardReaderTransactionFailure - Failure -> " + error);
				handleTransactionFailure(error, false);
			}

			@Override
			public void onEmvApplicationSelectionRequired(final List<ECLEmvApplication> emvApplications)
			{
				transactionFlowListener.onEmvApplicationSelectionRequired(emvApplications);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}

			@Override
			public void onReaderEvent(final RuaResponse response)
			{
				emvResponse = response;
				flow.startEmvAuthConfirmation();
			}
		};
		// Cleared before the new read so a flag from an earlier read cannot steer this one.
		emvCardRead = false;
		final CardReaderTransactionState newState = new CardReaderTransactionState();
		newState.responseHandler = eventCallbackHandler;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
		// The read is configured with the modes and base amount before the sale transaction
		// starts.
		newState.start4Transaction(readListener, this.cardReaderModes, baseAmount);
		newState.startSaleTransaction();
	}
	
	/**
	 * Installs CardholderVerificationState with the CVM result, the card's read source, TLV data
	 * and signature option, then lets it act on the outcome; cardData must be non-null here.
	 * Completion goes to gotoNextState, and a signature error fails the transaction with the
	 * hasRequest flag the state supplies.
	 */
	private void startCardholderVerification()
	{
		final SignatureListener signatureListener = new SignatureListener() {
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}
			
			@Override
			public void onSignatureComplete()
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateCardholderVerification - Success");
				proceed();
			}
			
			@Override
			public void onSignatureRequired(final RuaSignatureRequestReason reason)
			{
				logger.debug("[RUA] - DefaultTransactionFlow :: onStateCardholderVerification - onSignatureRequired");
				transactionFlowListener.onSignatureRequired(reason);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
			
			@Override
			public void onSignatureError(final RuaWrapperError error, final boolean hasRequest)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateCardholderVerification - Failure -> " + error);
				handleTransactionFailure(error, hasRequest);
			}
		};
		
		final CardholderVerificationState newState = new CardholderVerificationState();
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
		newState.initialize(signatureListener, cvmResult, cardData.getCardReadSource(), tlvData, this.signatureOption);
		newState.handleVerificationOutcome();
	}
	
	/**
	 * EMV auth confirmation stage, fed by emvResponse's parameters, so emvResponse must be set
	 * first. The listener records CVM data when authorized and confirmable, reports the
	 * confirmation to the flow listener and proceeds; errors either switch to fallback with a card
	 * removal prompt or fail the transaction.
	 */
	private void startEmvAuthConfirmation()
	{
		final EmvAuthConfirmationListener listener = new EmvAuthConfirmationListener() {
			
			// A contactless confirmation is always accepted; any other source is accepted only
			// when its cryptogram information data equals "40", compared without case.
			public final boolean shouldConfirm(final RuaEmvAuthorizationConfirmation confirmation)
			{
				if (confirmation.getCardSource() == RuaCardReadSource.CONTACTLESS)
				{
					return true;
				}
				
				return "40".equalsIgnoreCase(confirmation.getCryptogramInformationData());
			}
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}

			@Override
			public void onEmvAuthConfirmationError(final RuaWrapperError error)
			{
				logger.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - Failure -> " + error);
				// Card removal is reported as a status, and the error is still handled below.
				if (error == RuaWrapperError.EmvError.CardRemoved)
				{
					notifyStatus(RuaWrapperStatus.CARD_REMOVED);
				}
				// fallbackAllowed starts true and startEmvAuthRequest clears it, so fallback is
				// possible only before that method has run on this object, and only for
				// CardNotSupported or CardDataInvalid.
				if (fallbackAllowed && isFallbackError(error))
				{
					cardReaderModes.inFallback();
					// The card removal state's callback calls gotoNextState once removal
					// completes.
					promptCardRemoval(true);
				}
				else
				{
					handleTransactionFailure(error, false);
				}
			}

			@Override
			public void onEmvAuthConfirmationDataAvailable(final RuaEmvAuthorizationConfirmation confirmation)
			{
				logger.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - onEmvAuthConfirmationDataAvailable");
				if (authorized)
				{
					// The card's read source is copied in first because shouldConfirm decides on
					// it.
					confirmation.setCardSource(cardData.getCardReadSource());
					// A rejected confirmation clears authorized, so the authorized check that
					// follows in gotoNextState sends the flow to card-read completion instead of
					// verification.
					if (!shouldConfirm(confirmation))
					{
						onStatusUpdate(RuaWrapperStatus.SMARTCARD_REVERSING);
						authorized = false;
					}
					else
					{
						// These two fields are filled only when still null. Values set by the EMV
						// auth request or by startVerification are kept. When both are null, each
						// is derived from its own tag value.
						if (cvmList == null)
						{
							final String cvmData = confirmation.getTlvData().getEmvTagValue("8E");
							cvmList = new CvmRuleList(CardholderValidationParser.parseCvmList(cvmData));
						}
						if (cvmResult == null)
						{
							final String cvmData = confirmation.getTlvData().getEmvTagValue("9F34");
							cvmResult = CardholderValidationParser.parseCvmResult(cvmData);
						}
					}
				}
				// The flow listener is told in every case, authorized or not, before the flow
				// moves on.
				transactionFlowListener.onEmvAuthConfirmationDataAvailable(confirmation);
				proceed();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		
		// Unlike most stages, this state gets no handler, configuration or connectivity helper.
		final EmvAuthConfirmationState newState = new EmvAuthConfirmationState();
		setTransactionState(newState);
		newState.listener = listener;
		newState.responseParams = emvResponse.getParameters();
		newState.completeEmvAuthConfirmation();
	}
	
	/**
	 * EMV authorization request stage. The listener parses the CVM list from tag 8E of the request
	 * TLV and the CVM result from the card read's response parameters, fills amounts, key date,
	 * entry type and card source, may set DCC bypass, and hands the request to the flow listener
	 * before proceeding.
	 */
	private void startEmvAuthRequest()
	{
		final EmvAuthRequestListener listener = new EmvAuthRequestListener() {
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}
			
			@Override
			public void onEmvAuthRequestDataAvailable(final RuaEmvAuthorizationRequest request)
			{
				logger.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthRequest - onEmvAuthRequestDataAvailable");
				
				final RuaTlvData lTlvData = request.getTlvData();
				final String cvmData = lTlvData.getEmvTagValue("8E");
				// responseParameters comes from the card read, so this needs a completed read.
				final String cvmResultApduData = (String)responseParameters.get(Parameter.CardholderVerificationMethodResult);
				cvmList = new CvmRuleList(CardholderValidationParser.parseCvmList(cvmData));
				cvmResult = CardholderValidationParser.parseCvmResult(cvmResultApduData);
				
				request.setTransactionBaseAmount(baseAmount);
				if (gratuityEnabled)
				{
					if (gratuityAmount == null)
					{
						gratuityAmount = new ECLMoney(baseAmount.getCurrencyCode(), 0L);
					}
					request.setTransactionGratuityAmount(gratuityAmount);
				}
				request.setTransactionAuthAmount(getTotalAmount());
				
				final String emvKeyDate = configuration.getEmvKeyDate();
				request.getTlvData().setEmvKeyDate(emvKeyDate);
				// Entry type is QUICKCHIP only for a quick-chip read and null otherwise.
				request.setEmvCardEntryType(DefaultTransactionFlow.this.responseType == ResponseType.CONTACT_QUICK_CHIP_RESPONSE_DOL ? ECLEmvCardEntryType.QUICKCHIP : null);
				final RuaCardReadSource cardSrc = cardData.getCardReadSource();
				request.setCardSource(cardSrc);
				if (RuaDeviceManager.getInstance().getDeviceType() == DeviceType.MOBY5500)
				{
					request.setMposAcceptanceDevice(true);
				}
				// DCC bypass is decided only for contactless DCC purchases: the card brand comes
				// from the application provider in the TLV data, and the request bypasses DCC when
				// that brand has a CVM limit and the total does not exceed it. For example, limit
				// 5000 and total 4500 gives true, total 6000 gives false, and no limit for the
				// brand gives false.
				if (DefaultTransactionFlow.this.isDccPurchase() && cardSrc == RuaCardReadSource.CONTACTLESS)
				{
					final ECLCardBrand cardBrand = ECLCardBrand.getCardBrandFromEmvApplicationProvider(ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(lTlvData.getEmvTlvData()));
					final Long limit = DefaultTransactionFlow.this.configuration.getEmvCvmLimits().get(cardBrand);
					
					request.setBypassDcc(limit != null && getTotalAmount().getAmount() <= limit);
				}
				
				transactionFlowListener.onEmvAuthRequestDataAvailable(request);
				proceed();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		
		// Cleared before the state starts, which turns off the fallback path in EMV auth
		// confirmation from here on.
		fallbackAllowed = false;
		
		final EmvAuthRequestState newState = new EmvAuthRequestState();
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
		newState.listener = listener;
		newState.tlvData = tlvData;
		newState.sendAuthRequest();
	}
	
	/**
	 * Installs a state that waits for the authorization response; nothing is sent here, and the
	 * flow moves on only when the state calls onProceed.
	 */
	private void startEmvAuthorization()
	{
		final AuthWaitingResponseState newState = new AuthWaitingResponseState(new AuthWaitingResponseState.WaitingResponseListener() {
			
			@Override
			public void onProceed()
			{
				gotoNextState();
			}
		});
		newState.responseHandler = eventCallbackHandler;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
	}
	
	/**
	 * Picks the next stage from the current state's flow state. Each listener's proceed calls it
	 * right after its stage finishes; a flow state with no case below leaves the current state in
	 * place.
	 */
	void gotoNextState()
	{
		logger.debug("[RUA] DefaultTransactionFlow :: gotoNextState :: currentState == {}", state.getFlowState());
		
		switch(state.getFlowState())
		{
		case CARD_READER_INIT:
		case RESTART_CARD_READ:
			startCardRead();
			break;
			
		case CARD_READER_TRANSACTION:
			// A card reader state reporting the transaction as started ends the flow; otherwise
			// the read's EMV flag picks the EMV or the plain authorization request.
			if (((CardReaderTransactionState)state).isTransactionStarted())
			{
				finishTransaction();
			}
			else
			{
				if(emvCardRead)
				{
					startEmvAuthRequest();
				}
				else
				{
					// On the non-EMV path the authorization request runs first and the reader stop
					// is queued after it.
					startAuthRequest();
					this.stopCardReader();
				}
			}
			break;
			
		// After a non-EMV authorization response, startVerification decides on signature capture.
		case TXN_AUTH_RESPONSE:
			this.startVerification();
			break;
			
		case CARDHOLDER_VERIFICATION:
			startCardReadTransaction();
			break;
			
		case EMV_TXN_AUTH_REQUEST:
			startEmvAuthorization();
			break;
			
		case EMV_TXN_AUTH_RESPONSE:
			startEmvAuthConfirmation();
			break;
			
		case EMV_TXN_AUTH_CONFIRMATION:
			// When authorized, with or without a CVM result calling for signature capture,
			// cardholder verification follows. When not authorized, the flow goes straight to
			// card-read completion.
			if(authorized)
			{
				startCardholderVerification();
			}
			else
			{
				startCardReadTransaction();
			}
			break;
			
		// Completion and failure both end the transaction the same way.
		case EMV_TXN_COMPLETE:
		case EMV_TXN_FAILED:
			finishTransaction();
			break;
		}
	}
	
	/**
	 * Resets the EMV flag and the reader modes, then installs CardReaderInitTransactionState and
	 * starts reader initialisation; a reset proceeds to gotoNextState and an error fails the
	 * transaction without a request. cardReaderModes must already be set by
	 * storeTransactionProperties.
	 */
	void initCardReader()
	{
		final WrapperErrorListener listener = new WrapperErrorListener() {
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}
			
			@Override
			public void onReset()
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateCardReaderInit - Success");
				onStatusUpdate(RuaWrapperStatus.CARD_READER_INIT_COMPLETED);
				proceed();
			}
			
			@Override
			public void onError(final RuaWrapperError error)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateCardReaderInit - Failure -> " + error);
				handleTransactionFailure(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		this.emvCardRead = false;
		this.cardReaderModes.reset();
		
		final CardReaderInitTransactionState newState = new CardReaderInitTransactionState();
		setTransactionState(newState);
		newState.responseHandler = eventCallbackHandler;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		newState.setListener(listener);
		newState.initCardReader();
	}
	
	/**
	 * Checks that at least one allowed mode can be used. With no device information it assumes
	 * support. Otherwise manual entry needs device support, MSR and chip count as soon as they are
	 * allowed, and for contactless only CHIP_CONTACTLESS counts on a device with EMV contactless
	 * while only CONTACTLESS counts on one without. For example, modes {CONTACTLESS} on a device
	 * with EMV contactless give false.
	 */
	private boolean isCardEntrySupported()
	{
		boolean success = false;
		
		final RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
		if (deviceInformation == null)
		{
			success = true;
		}
		else
		{
			if (cardReaderModes.isIncluded(RuaCardReaderMode.MANUAL_ENTRY) && deviceInformation.supportsManualEntry())
			{
				success = true;
			}
			else if (cardReaderModes.isIncluded(RuaCardReaderMode.MSR))
			{
				success = true;
			}
			else if (cardReaderModes.isIncluded(RuaCardReaderMode.CHIP))
			{
				success = true;
			}
			else if (deviceInformation.supportsEmvContactless())
			{
				success = cardReaderModes.isIncluded(RuaCardReaderMode.CHIP_CONTACTLESS);
			}
			else
			{
				success = cardReaderModes.isIncluded(RuaCardReaderMode.CONTACTLESS);
			}
		}
		
		return success;
	}
	
	/**
	 * Accepts a start only from an idle state. Properties are stored before the entry check, so a
	 * rejected start still leaves them in the fields; an unsupported entry method is reported as a
	 * failure without changing state, else the flow reports the start and initialises the reader.
	 */
	private void startTransactionFlow(final RuaTransactionFlowProperties properties)
	{
		if (state.isIdle())
		{
			storeTransactionProperties(properties);
			
			if (!isCardEntrySupported())
			{
				this.transactionFlowListener.onEmvTransactionFailed(RuaWrapperError.ConfigurationError.CardEntryMethodNotSupported);
				return;
			}
			
			notifyStatus(RuaWrapperStatus.CARD_READER_TRANSACTION_STARTED);
			initCardReader();
		}
		else
		{
			this.transactionFlowListener.onIgnoredEmvTransactionStart();
		}
	}
	
	/**
	 * Uses the default modes when none or an empty set are given, removes modes the device
	 * information says are unsupported, and stores a copy built from a new HashSet. Both
	 * contactless modes are also removed when the total is above 100000000, so a total of
	 * 100000001 drops them; getTotalAmount needs baseAmount, which storeTransactionProperties sets
	 * first.
	 */
	private void configureCardReaderModes(CardReaderModes cardReaderModes)
	{
		if (cardReaderModes == null || cardReaderModes.isEmpty())
		{
			cardReaderModes = new CardReaderModes(RuaCardReaderMode.enumSetForDefaultCardReaderModes());
		}
		
		final RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
		if (deviceInformation != null)
		{
			if(!deviceInformation.supportsManualEntry())
			{
				cardReaderModes.removeMode(RuaCardReaderMode.MANUAL_ENTRY);
			}
			if(!deviceInformation.supportsMagStripeContact())
			{
				cardReaderModes.removeMode(RuaCardReaderMode.MSR);
			}
			if(!deviceInformation.supportsEmvContact())
			{
				cardReaderModes.removeMode(RuaCardReaderMode.CHIP);
			}
			if(!deviceInformation.supportsEmvContactless() || getTotalAmount().getAmount() > 100000000L)
			{
				cardReaderModes.removeMode(RuaCardReaderMode.CHIP_CONTACTLESS);
				cardReaderModes.removeMode(RuaCardReaderMode.CONTACTLESS);
			}
		}
		
		this.cardReaderModes = new CardReaderModes(new HashSet<>(cardReaderModes.getModes()));
	}
	
	/**
	 * Null properties leave every field as it was. baseAmount and gratuityEnabled are assigned
	 * before configureCardReaderModes because it calls getTotalAmount.
	 */
	private void storeTransactionProperties(final RuaTransactionFlowProperties properties)
	{
		if(properties != null)
		{
			transactionType = properties.getTransactionType();
			baseAmount = properties.getTransactionBaseAmount();
			
			// Payment types add to the collection; signature rules replace the previous ones.
			allowedPaymentTypes.addAll(properties.getAllowedPaymentTypes());
			gratuityEnabled = properties.useGratuityFlow();
			signatureRules.clear();
			signatureRules.addAll(properties.getTransactionFlowSignatureRules());
			configureCardReaderModes(properties.getSupportedCardReaderModes());
			signatureOption = properties.getSignatureOption();
			this.dccSupported = properties.isDccSupported();
		}
	}
	
	/**
	 * Installs AuthResponseTransactionState with the response and lets it deliver it; the listener
	 * keeps the response, sets authorized from it and calls gotoNextState.
	 */
	private void startAuthResponse(final RuaAuthorizationResponse response)
	{
		final AuthorizationListener listener = new AuthorizationListener() {
			
			@Override
			public void onAuthorizationResponse(final RuaAuthorizationResponse authorizationResponse)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateAuthResponse - Data Available");
				DefaultTransactionFlow.this.authorizationResponse = authorizationResponse;
				authorized = authorizationResponse.isTransactionAuthorized();
				proceed();
			}
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		final AuthResponseTransactionState newState = new AuthResponseTransactionState();
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
		newState.listener = listener;
		newState.authResponse = response;
		newState.deliverAuthResponse();
	}
	
	/**
	 * Adds to the queue when one exists; otherwise the command is dropped with an error log.
	 */
	private void sendCommand(final QueuedCommand command)
	{
		if (commandProcessor != null)
		{
			commandProcessor.addCommand(command);
		}
		else
		{
			logger.error("[RUA] DefaultTransactionFlow :: no processor for command");
		}
	}
	
	/**
	 * Walks the rules in order and stops at the first one that calls for a signature. A
	 * no-signature rule is skipped and does not clear an earlier result, unrecognized rule types
	 * change nothing, and a null or empty list gives false. For example, rules [NO_SIGNATURE,
	 * amount limit 50.00] with an amount of 50.00 give true, since the limit check uses >=, while
	 * 49.99 gives false.
	 */
	private boolean isSignatureRequired(final List<RuaTransactionFlowSignatureRule> rules, final ECLMoney amount)
	{
		boolean result = false;

		if(rules != null && !rules.isEmpty())
		{
			for(final RuaTransactionFlowSignatureRule rule : rules)
			{
				// If NON-EMV and the payment type is credit
				if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED)
				{
					if(paymentType == RuaPaymentType.CREDIT)
					{
						result = true;
					}
				}
				// Most restrictive
				else if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_SIGNATURE_REQUIRED)
				{
					result = true;
				}
				// If amount reaches the rule's limit
				else if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE)
				{
					final ECLMoney ruleAmount = rule.getTransactionAmountLimit();
					if (amount.getAmount() >= ruleAmount.getAmount())
					{
						result = true;
					}
				}
				// Least restrictive
				else if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_NO_SIGNATURE_REQUIRED)
				{
					continue;
				}
				
				if (result) break;
			}
			logger.debug("[RUA] DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? " + result);
		}
		
		return result;
	}
	
	/**
	 * Records authorized from the EMV response. A quick-chip read skips the reader round trip and
	 * goes straight to verification or completion; otherwise EmvAuthResponseState gets the AID
	 * from the card read, is started with the listener, then gets the response and sends the
	 * confirmation. A result stores the track response in emvResponse and proceeds; an error fails
	 * the transaction without a request.
	 */
	private void handleEmvAuthResponse(final RuaEmvAuthorizationResponse response)
	{
		this.authorized = response.isAuthorized();
		
		if (this.responseType == ResponseType.CONTACT_QUICK_CHIP_RESPONSE_DOL)
		{
			if (this.authorized)
			{
				startCardholderVerification();
			}
			else
			{
				startCardReadTransaction();
			}
			return;
		}
		final ResultListener listener = new ResultListener() {
			
			@Override
			public void onResult(final TrackResponse response)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateEmvAuthResponse - Success");
				emvResponse = response;
				proceed();
			}
			
			@Override
			public void proceed()
			{
				gotoNextState();
			}

			@Override
			public void onResultError(final RuaWrapperError error)
			{
				logger.debug("[RUA] DefaultTransactionFlow :: onStateEmvAuthResponse - Failure -> " + error);
				handleTransactionFailure(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		
		final EmvAuthResponseState newState = new EmvAuthResponseState();
		newState.responseHandler = eventCallbackHandler;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		newState.aid = (String)responseParameters.get(Parameter.ApplicationIdentifier);
		setTransactionState(newState);
		newState.startAuthorization(listener);
		
		newState.response = response;
		newState.sendConfirmation();
	}
	
	/**
	 * Only CardNotSupported and CardDataInvalid count as fallback errors.
	 */
	private boolean isFallbackError(final RuaWrapperError error)
	{
		boolean retVal = false;
		
		if (error == RuaWrapperError.EmvError.CardNotSupported || error == RuaWrapperError.EmvError.CardDataInvalid)
		{
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Installs EmvTransactionFailedState with the error and hasRequest and runs it; the listener
	 * reports the failure to the flow listener when the state calls for it and then calls
	 * gotoNextState.
	 */
	private void handleTransactionFailure(final RuaWrapperError error, final boolean hasRequest)
	{
		final TransactionFailureListener listener = new TransactionFailureListener() {
			
			@Override
			public void onProceedAfterFailure()
			{
				proceed();
			}

			@Override
			public void proceed()
			{
				gotoNextState();
			}

			@Override
			public void onEmvTransactionFailed(final RuaWrapperError error)
			{
				transactionFlowListener.onEmvTransactionFailed(error);
				proceed();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status)
			{
				notifyStatus(status);
			}
		};
		
		final EmvTransactionFailedState newState = new EmvTransactionFailedState();
		newState.responseHandler = eventCallbackHandler;
		newState.configuration = configuration;
		newState.connectivityHelper = connectivityHelper;
		setTransactionState(newState);
		newState.init(listener, error, hasRequest);
		newState.execute();
	}
	
	/**
	 * Reports the removal prompt, then installs and runs a removal state whose completion calls
	 * gotoNextState; true selects RemoveCardInitiallyState, false the plain RemoveCardState.
	 */
	private void promptCardRemoval(final boolean pin)
	{
		notifyStatus(RuaWrapperStatus.CARD_REMOVE_PROMPTED);
		
		final RemoveCardState.RemoveCardCallback callback = new RemoveCardState.RemoveCardCallback() {
			
			@Override
			public void onComplete()
			{
				gotoNextState();
			}
		};
		final RemoveCardState state;
		
		if (pin)
		{
			state = new RemoveCardInitiallyState(callback);
		}
		else
		{
			state = new RemoveCardState(callback);
		}
		setTransactionState(state);
		state.execute();
	}
	
	/**
	 * Status updates are dropped while no flow listener is set.
	 */
	private void notifyStatus(final RuaWrapperStatus status)
	{
		if (transactionFlowListener != null)
		{
			transactionFlowListener.onStatusUpdate(status);
		}
	}
	
	//-----------------------------------------------------------------------
	//-- Support Methods/Helpers ---------------------------------------------
	
	void setTransactionState(final FlowState state)
	{
		// Null on either side is logged as an error, but the assignment still happens.
		if(this.state==null)
		{
			logger.error("[RUA] DefaultTransactionFlow :: setTransactionState - unexpected null");
		}
		if(state==null)
		{
			logger.error("[RUA] DefaultTransactionFlow :: setTransactionState - setting to null");
		}
		logger.info("[RUA] DefaultTransactionFlow ::set state to {} from {}", state!=null ? state.toString() : "null", this.state!=null ? this.state.toString() : "null");
		this.state = state;
	}
	
	/**
	 * Visitor for reader responses from the queue. Progress, key, track, amount, receipt, error,
	 * cryptogram and simple responses are logged and forwarded to the current state; the other
	 * kinds are only logged. The constructor ignores its argument.
	 */
	public class TransactionMessageLogger implements MessageVisitor
	{
		public TransactionMessageLogger(final CardReaderStopListener stopListener)
		{
		}
		
		@Override
		public void visitProgressResponse(final ProgressResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleProgressMessage: " + response.getProgressMessage().toString() + " -- " + response.getMessage());
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitResultResponse(final ResultResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleDisableContactless");
		}
		
		@Override
		public void visitStatusResponse(final StatusResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEnableContactless");
		}
		
		@Override
		public void visitDeviceResponse(final DeviceResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureAmountDolData");
		}
		
		@Override
		public void visitEmvResponse(final EmvResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureContactlessOnlineDolData");
		}
		
		@Override
		public void visitCardResponse(final CardResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureContactlessResponseDolData");
		}
		
		@Override
		public void visitPinResponse(final PinResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureContactlessTransaction");
		}
		
		@Override
		public void visitSignatureResponse(final SignatureResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureOnlineDolData");
		}
		
		@Override
		public void visitConfigResponse(final ConfigResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureResponseDolData");
		}
		
		@Override
		public void visitAbortResponse(final AbortResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleConfigureUserInterfaceOptions");
		}
		
		@Override
		public void visitTimeoutResponse(final TimeoutResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleDeviceReadCapabilities");
		}
		
		@Override
		public void visitResetResponse(final ResetResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleDisableContactless");
		}
		
		@Override
		public void visitPairingResponse(final PairingResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvClearAidList");
		}
		
		@Override
		public void visitKeyResponse(final KeyResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvClearPublicKeys");
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitTrackResponse(final TrackResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvCompleteTransaction");
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitAmountResponse(final AmountResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvFinalApplicationSelection");
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitReceiptResponse(final ReceiptResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvStartTransaction");
			logger.debug("[RUA] DefaultTransactionFlow :: handleEmvStartTransaction - responseType = " + response.getResponseType().toString());
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitVersionResponse(final VersionResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvSubmitAidList");
		}
		
		@Override
		public void visitBatteryResponse(final BatteryResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvSubmitContactlessAidList");
		}
		
		@Override
		public void visitErrorResponse(final ErrorResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvSubmitPublicKey");
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitCryptogramResponse(final CryptogramResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvTransactionData");
			dispatchToState(DefaultTransactionFlow.this, response);
		}
		
		@Override
		public void visitSimpleResponse(final SimpleResponse response)
		{
			logger.debug("[RUA] DefaultTransactionFlow :: received handleEmvTransactionStop");
			dispatchToState(DefaultTransactionFlow.this, response);
		}
	}
	
	/**
	 * Reads flow.state at the moment of dispatch, so a response goes to whichever state is current
	 * then, which may differ from the state that sent the request.
	 */
	static void dispatchToState(final DefaultTransactionFlow flow, final RuaResponse response)
	{
		flow.state.handleResponse(response);
	}
}
