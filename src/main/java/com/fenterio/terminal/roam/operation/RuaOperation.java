/*
 * Drives the card reader through one payment flow by building an EnumMap of reader parameters for
 * each command (EMV start, stop, transaction data and complete) and sending it through the
 * RuaDeviceManager singleton's transaction manager, with the shared response handler wrapped by
 * the connectivity helper. After sendCommand returns, each command method notifies its optional
 * listener, which is set beforehand through the setters. A sale normally starts with
 * startSaleFromCardRead, moves on through sendCommandEmvTransactionData, and ends with
 * completeEmvTransaction, which maps the authorization response's EMV tags onto the complete
 * request. The DOL setters push parameter sets to the reader's configuration manager, and
 * waitForCardRemoval polls again until the card is removed.
 */
package com.fenterio.terminal.roam.operation;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.configuration.SecondaryParameterSet;
import com.fenterio.terminal.roam.configuration.FallbackParameterSet;
import com.fenterio.terminal.roam.configuration.PrimaryParameterSet;
import com.fenterio.terminal.roam.configuration.TertiaryParameterSet;
import com.fenterio.terminal.roam.configuration.ExtendedParameterSet;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaSendCommandEmvCompleteTransactionRequest;
import com.fenterio.terminal.roam.dto.RuaSendCommandEmvTransactionDataRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.RuaResponseUtil;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.operation.listener.OperationListener;
import com.fenterio.terminal.roam.operation.listener.CardInteractionListener;
import com.fenterio.terminal.roam.operation.listener.CompletionListener;
import com.fenterio.terminal.roam.operation.listener.TimeoutListener;
import com.fenterio.terminal.roam.operation.listener.ReadyListener;
import com.fenterio.terminal.roam.operation.listener.SmartCardListener;
import com.fenterio.terminal.roam.transaction.listener.StatusListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class RuaOperation {

    public static final CommerceLogger logger = CommerceLogger.getLogger(RuaOperation.class);
    public final RoamConfiguration roamConfiguration;
    public final DeviceResponseHandler deviceResponseHandler;
    /**
     * Overall contactless limit sent with every start command: 100000000 formatted as eight
     * uppercase hex digits gives "05F5E100".
     */
    public static final String CONTACTLESS_LIMIT_HEX = String.format("%08X", 100000000L);
    public RuaErrorMapper errorMapper = new RuaErrorMapper();

    /**
     * Called after the EMV start command is handed off in startCardReaderTransaction, but only
     * when a non-null request reaches that point.
     */
    public CardInteractionListener cardReaderStartListener = null;
    /**
     * Called after the stop command is handed off in stopCardReaderTransaction.
     */
    public CompletionListener cardReaderStopListener = null;
    /**
     * In the code shown, this is reached only through the ReadyListener that
     * completeEmvTransaction installs, so it fires after the complete command is sent.
     */
    public TimeoutListener transactionListener = null;
    /**
     * Called after sendCommandEmvTransactionData hands off its command.
     */
    public SmartCardListener transactionDataListener = null;

    /**
     * Called after sendCommandEmvCompleteTransaction hands off its command; each
     * completeEmvTransaction call replaces it, and the replacement stays for later calls.
     */
    public ReadyListener completeTransactionListener = null;
    public OperationListener operationListener = null;
    public final RuaConnectivityHelper connectivityHelper;

    /**
     * Every command later wraps this deviceResponseHandler through the connectivity helper, so
     * reader responses for all commands reach the same handler.
     */
    public RuaOperation(final DeviceResponseHandler deviceResponseHandler,
                        final RoamConfiguration roamConfiguration,
                        RuaConnectivityHelper ruaConnectivityHelper) {
        this.deviceResponseHandler = deviceResponseHandler;
        this.roamConfiguration = roamConfiguration;
        this.connectivityHelper = ruaConnectivityHelper;
    }

    public void cancelLastCommand() {
        logger.info("[RUA] RuaOperation cancelLastCommandOnCardReader :: started");
        // Unlike the DOL setters, this does not check the device manager for null before
        // dereferencing it.
        RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().cancelLastCommand();
    }

    public static CommerceLogger getLogger() {
        return logger;
    }

    public void setCardReaderStartListener(CardInteractionListener listener) {
        this.cardReaderStartListener = listener;
    }

    /**
     * Builds a SALE request stamped with the current time and sets its P2 field from the enabled
     * interfaces. The amount is zero with an UNKNOWN currency, so the start command sends
     * AmountAuthorizedNumeric "000000000000" and AmountAuthorizedBinary "00000000".
     */
    public void startSaleFromCardRead(RuaCardReadRequest request) {
        RuaCardReaderTransactionRequest cardReaderTransactionRequest = new RuaCardReaderTransactionRequest(RuaTransactionType.SALE, new Date());
        cardReaderTransactionRequest.setP2field(buildCardReadFlags(request));
        cardReaderTransactionRequest.setAuthAmount(new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L));
        startCardReaderTransaction(cardReaderTransactionRequest);
    }

    public void setTransactionListener(TimeoutListener listener) {
        this.transactionListener = listener;
    }

    public void setCardReaderStopListener(CompletionListener listener) {
        this.cardReaderStopListener = listener;
    }

    public void setTransactionDataListener(SmartCardListener listener) {
        this.transactionDataListener = listener;
    }

    public void setCompleteTransactionListener(ReadyListener listener) {
        this.completeTransactionListener = listener;
    }

    /**
     * Each DOL setter follows the same pattern: if the device manager exists, forward the set's
     * parameters to the configuration manager; if not, log an error and send nothing. No exception
     * is thrown.
     */
    public void setConfigurationAmountDol(PrimaryParameterSet parameters) {
        logger.info("[RUA] RuaOperation - setConfigurationAmountDol :: started");
        if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
            RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setExpectedAmountDOL(parameters.getParameters());
        } else {
            logger.error("[RUA] RuaOperation - setConfigurationAmountDol :: deviceManager not initialized!");
        }
    }

    public void setConfigurationOnlineDol(FallbackParameterSet parameters) {
        logger.info("[RUA] RuaOperation setConfigurationOnlineDol :: started");
        if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
            RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setExpectedOnlineDOL(parameters.getParameters());
        } else {
            logger.error("[RUA] RuaOperation - setConfigurationOnlineDol :: deviceManager not initialized!");
        }
    }

    public void setConfigurationContactlessOnlineDol(SecondaryParameterSet parameters) {
        logger.info("[RUA] RuaOperation setConfigurationContactlessOnlineDol :: started");
        if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
            RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setExpectedContactlessOnlineDOL(parameters.getParameters());
        } else {
            logger.error("[RUA] RuaOperation - setConfigurationContactlessOnlineDol :: deviceManager not initialized!");
        }
    }

    public void setConfigurationResponseDol(ExtendedParameterSet parameters) {
        logger.info("[RUA] RuaOperation setConfigurationResponseDol :: started");
        if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
            RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setExpectedResponseDOL(parameters.getParameters());
        } else {
            logger.error("[RUA] RuaOperation - setConfigurationResponseDol :: deviceManager not initialized!");
        }
    }

    public void setConfigurationContactlessResponseDol(TertiaryParameterSet parameters) {
        logger.info("[RUA] RuaOperation setConfigurationContactlessResponseDol :: started");
        if (RuaDeviceManager.getInstance().getDeviceManager() != null) {
            RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setExpectedContactlessResponseDOL(parameters.getParameters());
        } else {
            logger.error("[RUA] RuaOperation - setConfigurationContactlessResponseDol :: deviceManager not initialized!");
        }
    }



    /**
     * A null request does nothing, and the start listener is not called. A non-null request must
     * have a non-null auth amount, which is dereferenced below.
     */
    public void startCardReaderTransaction(final RuaCardReaderTransactionRequest request) {
        if (request != null) {
            // The formatters are created on each call; SimpleDateFormat keeps internal state, so
            // separate instances are not shared between callers.
            DateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
            DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
            // With deviceType set to RP450c, the RP750x comparison below takes the else branch,
            // and that branch's terminal capabilities and progress flag are the ones sent.
            DeviceType deviceType = DeviceType.RP450c;
            EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
            parameters.put(Parameter.Command, Command.EMVStartTransaction);
            parameters.put(Parameter.TransactionCurrencyCode, "0840");
            // Takes the next value from the shared configuration and formats it as eight uppercase
            // hex digits, for example 26 becomes "0000001A".
            parameters.put(Parameter.TransactionSequenceCounter, String.format("%08X", roamConfiguration.nextSequenceNumber()));
            parameters.put(Parameter.TerminalApplicationVersionNumber, "0020");
            parameters.put(Parameter.TransactionType, "00");
            // The same amount goes out in two encodings: for 1234 the numeric field is
            // "000000001234" and the binary field is "000004D2". The %012d and %08X formats pad
            // but never truncate, so larger amounts produce longer strings.
            parameters.put(Parameter.AmountAuthorizedNumeric, String.format(Locale.US, "%012d", request.getAuthAmount().getAmount()));
            parameters.put(Parameter.AmountAuthorizedBinary, String.format("%08X", request.getAuthAmount().getAmount()));
            parameters.put(Parameter.AmountOtherNumeric, "000000000000");
            parameters.put(Parameter.AmountOtherBinary, "00000000");
            parameters.put(Parameter.TransactionCurrencyExponent, "02");
            parameters.put(Parameter.TransactionDate, dateFormat.format(new Date()));
            parameters.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
            //TODO configure this value properly using the currency in request (add accessor to json serialized RuaCardReaderTransactionRequest contructor?)
            parameters.put(Parameter.TerminalCountryCode, "0840");
            parameters.put(Parameter.TerminalIdentification, "3030303030303030");

            // Both device branches below put this key again, and EnumMap.put replaces the value,
            // so the value set here is never the one sent.
            parameters.put(Parameter.AdditionalTerminalCapabilities, "6000008001");
            parameters.put(Parameter.POSEntryMode, "00");
            //TODO what is the correct value to send into a roam here? RUA documentation unclear that this value is the correct one to send
            parameters.put(Parameter.TransactionTime, timeFormat.format(new Date()));

            if (DeviceType.RP750x == deviceType) {
                parameters.put(Parameter.TerminalCapabilities, "E0F8C8");
                parameters.put(Parameter.AdditionalTerminalCapabilities, "6000F0B001");//TODO for the 750, there is no additional dialog or progress messages?
            } else {
                // Only the non-RP750x branch asks the reader for extra progress messages.
                parameters.put(Parameter.ExtraProgressMessageFlag, "01");
                parameters.put(Parameter.TerminalCapabilities, "6028C8");
                parameters.put(Parameter.AdditionalTerminalCapabilities, "6000F00001");
            }

            parameters.put(Parameter.TerminalType, "22");
            parameters.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");
            parameters.put(Parameter.DefaultValueForDDOL, "9F3704");
            parameters.put(Parameter.OverallContactlessTransactionLimit, CONTACTLESS_LIMIT_HEX);

            // The field is optional here, but startSaleFromCardRead always sets it, so sales
            // started that way always send P2Field.
            if (request.getP2field() != null) {
                parameters.put(Parameter.P2Field, request.getP2field());
            }

            // Logs the full map before sending, so the debug log shows exactly what went to the
            // reader.
            logParameters("[RuaOperation::startCardReaderTransaction] ", parameters);
            // The wrapper is built from the same parameters map, so the response handling has
            // access to the command that was sent.
            RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(deviceResponseHandler, parameters));
            // Runs as soon as sendCommand returns, not when the reader replies; reader replies go
            // to the wrapped deviceResponseHandler.
            if (cardReaderStartListener != null) {
                cardReaderStartListener.onCardInteraction();
            }
        }
    }

    /**
     * Sends a bare EMVTransactionStop with no other parameters; a null request sends nothing and
     * skips the stop listener.
     */
    public void stopCardReaderTransaction(final RuaCardReaderTransactionStopRequest request) {
        if (request != null) {
            EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
            parameters.put(Parameter.Command, Command.EMVTransactionStop);
            logParameters("[RuaOperation::startCardReaderStopTransaction] ", parameters);
            RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(deviceResponseHandler, parameters));
            if (cardReaderStopListener != null) {
                cardReaderStopListener.onComplete();
            }
        }
    }

    /**
     * EnumMap iterates its keys in the enum's declaration order, so every call logs the parameters
     * in the same order, one debug line per entry.
     */
    public final void logParameters(String messagePrefix, EnumMap<Parameter, Object> parameters) {
        for (Parameter key : parameters.keySet()) {
            logger.debug("{} : {} = {}", messagePrefix, key, parameters.get(key));
        }
    }

    /**
     * The request must be non-null because getAllParameters is called on it without a check.
     * Command goes in first, so a Command entry in the request's own map would replace it through
     * putAll.
     */
    public void sendCommandEmvTransactionData(final RuaSendCommandEmvTransactionDataRequest request) {
        EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
        parameters.put(Parameter.Command, Command.EMVTransactionData);
        parameters.putAll(request.getAllParameters());
        logParameters("[RuaOperation::sendCommandEmvTransactionData] ", parameters);
        RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(deviceResponseHandler, parameters));

        if (transactionDataListener != null) {
            transactionDataListener.onSmartCardProcessing();
        }
    }

    /**
     * Same put-then-putAll order as sendCommandEmvTransactionData. The request must be non-null,
     * and a Command entry inside it would override EMVCompleteTransaction.
     */
    public void sendCommandEmvCompleteTransaction(RuaSendCommandEmvCompleteTransactionRequest request) {
        EnumMap<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
        parameters.put(Parameter.Command, Command.EMVCompleteTransaction);
        parameters.putAll(request.getAllParameters());
        logParameters("[RuaOperation::sendCommandEmvCompleteTransaction] ", parameters);
        RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().sendCommand(parameters, connectivityHelper.createRuaDeviceResponseHandler(deviceResponseHandler, parameters));

        if (completeTransactionListener != null) {
            completeTransactionListener.onReady();
        }
    }

    /**
     * Declined only when tag D1 is present and equals "NR" in any case. For example, "nr" gives
     * true, while a missing tag or "00" gives false. The response itself must be non-null.
     */
    public final boolean isDeclined(RuaEmvAuthorizationResponse authorizationResponse) {
        String declineCode = authorizationResponse.getEmvTagValue("D1");
        if (declineCode == null) {
            return false;
        } else {
            return declineCode.equalsIgnoreCase("NR");
        }
    }

    /**
     * Copies only the tags that are present into the complete request. A missing tag 89 falls back
     * to twelve zeros, while missing 8A, 91, 71 or 72 are simply left unset. For 8A, the caller's
     * isApproved is passed along with isDeclined's reading of tag D1.
     */
    public void completeEmvTransaction(RuaEmvAuthorizationResponse authorizationResponse, boolean isApproved) {
        RuaSendCommandEmvCompleteTransactionRequest completeTransactionRequest = new RuaSendCommandEmvCompleteTransactionRequest();
        if (authorizationResponse.hasEmvTag("89")) {
            completeTransactionRequest.setAuthCode(authorizationResponse.getEmvTagValue("89"));
        } else {
            completeTransactionRequest.setAuthCode("000000000000");
        }
        if (authorizationResponse.hasEmvTag("8A")) {
            completeTransactionRequest.setAuthResponseCode(authorizationResponse.getEmvTagValue("8A"), isApproved, isDeclined(authorizationResponse));
        }
        if (authorizationResponse.hasEmvTag("91")) {
            completeTransactionRequest.setIssuerAuthData(authorizationResponse.getEmvTagValue("91"));
        }
        if (authorizationResponse.hasEmvTag("71")) {
            completeTransactionRequest.setIssuerScript1(authorizationResponse.getEmvTagValue("71"));
        }

        if (authorizationResponse.hasEmvTag("72")) {
            completeTransactionRequest.setIssuerScript2(authorizationResponse.getEmvTagValue("72"));
        }
        // The listener must be set before sending, because sendCommandEmvCompleteTransaction calls
        // it right after sendCommand returns; this ties the end of completion to
        // transactionListener. It replaces any listener set earlier through
        // setCompleteTransactionListener, and the replacement persists.
        setCompleteTransactionListener(new ReadyListener() {
            @Override
            public void onReady() {
                if (transactionListener != null) {
                    transactionListener.onTimeout();
                }
            }
        });
        sendCommandEmvCompleteTransaction(completeTransactionRequest);
    }

    /*
        Builds the P2 field bitmask of card interfaces the reader should skip:
        0x01 when smartcard is disabled, 0x0A when contactless is disabled,
        0x04 when magstripe is disabled.
     */
    public final String buildCardReadFlags(RuaCardReadRequest request) {
        // The three flag values share no bits (0x01, 0x0A and 0x04), so adding them acts as a
        // bitwise OR. With only smartcard and magstripe disabled, the result is 0x05; with all
        // three disabled, it is 0x0F.
        int flags = 0;

        if (!request.isSmartcardEnabled()) {
            flags += 0x01;
        }

        if (!request.isContactlessEnabled()) {
            flags += 0x0A;
        }

        if (!request.isMagstripeEnabled()) {
            flags += 0x04;
        }

        // Always two uppercase hex digits, from "00" when every interface is enabled up to "0F".
        return String.format("%02X", flags);
    }

    /**
     * Invoked by waitForCardRemoval only after the reader reports a successful removal.
     */
    public interface CompletionCallback {
        void onCompletion();
    }

    /**
     * Both callback and listener must be non-null because they are dereferenced on success.
     * progress events are only logged.
     */
    public void waitForCardRemoval(final CompletionCallback callback, final StatusListener listener) {
        RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().waitForCardRemoval(3, new DeviceResponseHandler() {
            @Override
            public void onProgress(ProgressMessage message, String data) {
                getLogger().info("RuaOperation.waitForCardRemoval onProgress");
            }

            @Override
            public void onResponse(Map<Parameter, Object> parameters) {
                getLogger().info("RuaOperation.waitForCardRemoved completed");
                // Success reports CARD_REMOVED to the listener before running the callback.
                if (RuaResponseUtil.isSuccess(parameters)) {
                    listener.onStatusUpdate(RuaWrapperStatus.CARD_REMOVED);
                    callback.onCompletion();
                } else if ((parameters.get(Parameter.ErrorCode) == ErrorCode.TimeoutExpired) ||
                        (parameters.get(Parameter.ErrorCode) == ErrorCode.ReaderTimeout)) {
                    // On either timeout code, the same callback and listener are passed to a new
                    // wait, so polling repeats until the card is removed or another error occurs.
                    // Any other error ends the wait silently, without calling the listener or the
                    // callback.
                    waitForCardRemoval(callback, listener);
                }
            }
        });
    }
}
