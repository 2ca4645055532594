/*
 * Builds RBA command messages for an Ingenico payment terminal and sends them through one
 * IngenicoRbaWrapper. It covers card read, PIN entry, EMV steps, amount and type settings,
 * on-screen forms, signature, keyed input, MAC and session-key loads, and resets. Each operation
 * builds either a list of ParamData (plus TagParamData for EMV) or a form string with 0x1C field
 * separators, then sends it through the RbaMessageSender singleton. A non-success ERROR_ID is
 * mapped by IngenicoRbaErrorMapper and passed to that operation's optional listener; success
 * usually fires a "started" callback. Device differences are delegated to DeviceOperationSelector,
 * and form keys come from DisplayStringResolver.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLGratuityUtil;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.EmvStatusParser;
import com.fenterio.terminal.ingenico.EmvTransactionStatus;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinSessionKeyLoadResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperCheckedException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvExtApplicationSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityQuickValueSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAccountTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAlphaNumericInputOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoChangeLanguageOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvAuthResponseOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvExtApplicationSelectionResponseOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoEmvInitOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoGenericConfirmationOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacValueCalculationOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPaymentTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinEntryOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionAmountOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionPaymentTypeOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTransactionTypeOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSignatureCaptureOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoTerminalSoftResetOperationListener;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoOperationListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.MoneyFormatUtil;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State is limited to the wrapper, the configuration helper and the listener fields. Each send
 * result comes back synchronously as an ERROR_ID, and any listener callback runs before the
 * sending method returns.
 */
public class IngenicoOperation {
    /**
     * Plain slf4j logger, used only to build commerceLogger below. All logging in the class goes
     * through commerceLogger, which is also handed to the MAC calculator.
     */
    private static final Logger logger = LoggerFactory.getLogger(IngenicoOperation.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoOperation.class
            .getName());
    /**
     * Listener for the external AID selection step. Like every listener field it is null until
     * set, and while null that step's start and failure events are dropped.
     */
    private IngenicoEmvExtApplicationSelectionResponseOperationListener emvExtApplicationSelectionListener;
    /**
     * Singleton captured once per instance. It answers device questions (touch, Axium, unattended
     * keyless, insert-and-swipe combined) and holds the session keys that
     * startEmvAuthorizationResponse clears. Several methods call
     * IngenicoConfigurationHelper.getInstance() directly instead of reading this field.
     */
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    /**
     * Connection that every command in this class is sent through; being final, one
     * IngenicoOperation always talks to the same wrapper.
     */
    private final IngenicoRbaWrapper rbaWrapper;
    /**
     * Each listener is checked for null before every callback, so leaving one unset only silences
     * notifications and never stops the command from being sent.
     */
    private IngenicoChangeLanguageOperationListener changeLanguageListener = null;
    private IngenicoCardReadOperationListener cardReadListener = null;
    private IngenicoPinEntryOperationListener pinEntryListener = null;
    private IngenicoEmvInitOperationListener emvInitListener = null;
    private IngenicoEmvAuthResponseOperationListener emvAuthResponseListener = null;
    private IngenicoSetTransactionAmountOperationListener transactionAmountListener = null;
    private IngenicoSetTransactionTypeOperationListener transactionTypeListener = null;
    private IngenicoPaymentTypeSelectionOperationListener paymentTypeSelectionListener = null;
    private IngenicoAccountTypeSelectionOperationListener accountTypeSelectionListener = null;
    private IngenicoSetTransactionPaymentTypeOperationListener transactionPaymentTypeListener = null;
    private IngenicoSignatureCaptureOperationListener signatureCaptureListener = null;
    private IngenicoGratuityQuickValueSelectionOperationListener gratuityQuickValueSelectionListener = null;
    private IngenicoGenericConfirmationOperationListener genericConfirmationListener = null;

    /**
     * Only the wrapper is injected. Listeners must be attached with the setters before the
     * matching start method runs, because callbacks fire during that call.
     */
    public IngenicoOperation(IngenicoRbaWrapper rbaWrapper) {
        this.rbaWrapper = rbaWrapper;
    }

    /**
     * Goes through the two-argument showPredefinedMessage, so no transaction flow is involved and
     * the returned ERROR_ID is discarded; only the listener learns the outcome.
     */
    public void showDeviceUpdating(IngenicoRbaWrapperOperationListener listener) {
        showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(IngenicoPredefinedMessageType.DEVICE_UPDATING), listener);
    }

    /**
     * Each setter replaces the single listener for its operation; there is no list, so a second
     * registration drops the first.
     */
    public void setChangeLanguageListener(IngenicoChangeLanguageOperationListener listener) {
        this.changeLanguageListener = listener;
    }

    public void setCardReadListener(IngenicoCardReadOperationListener listener) {
        this.cardReadListener = listener;
    }

    public void setPinEntryListener(IngenicoPinEntryOperationListener listener) {
        this.pinEntryListener = listener;
    }

    public void setEmvInitListener(IngenicoEmvInitOperationListener listener) {
        this.emvInitListener = listener;
    }

    public void setEmvExtApplicationSelectionListener(IngenicoEmvExtApplicationSelectionResponseOperationListener listener) {
        this.emvExtApplicationSelectionListener = listener;
    }

    public void setEmvAuthResponseListener(IngenicoEmvAuthResponseOperationListener listener) {
        this.emvAuthResponseListener = listener;
    }

    public void setTransactionAmountListener(IngenicoSetTransactionAmountOperationListener listener) {
        this.transactionAmountListener = listener;
    }

    public void setTransactionTypeListener(IngenicoSetTransactionTypeOperationListener listener) {
        this.transactionTypeListener = listener;
    }

    public void setTransactionPaymentTypeListener(IngenicoSetTransactionPaymentTypeOperationListener listener) {
        this.transactionPaymentTypeListener = listener;
    }

    public void setPaymentTypeSelectionListener(IngenicoPaymentTypeSelectionOperationListener listener) {
        this.paymentTypeSelectionListener = listener;
    }

    public void setAccountTypeSelectionListener(IngenicoAccountTypeSelectionOperationListener listener) {
        this.accountTypeSelectionListener = listener;
    }

    public void setSignatureCaptureListener(IngenicoSignatureCaptureOperationListener listener) {
        this.signatureCaptureListener = listener;
    }

    public void setGratuityQuickValueSelectionListener(IngenicoGratuityQuickValueSelectionOperationListener listener) {
        this.gratuityQuickValueSelectionListener = listener;
    }

    public void setGenericConfirmationListener(IngenicoGenericConfirmationOperationListener listener) {
        this.genericConfirmationListener = listener;
    }

    /**
     * RBA command to start Card Read.
     *
     * @param request request command for the start of card read.
     */
    public void startCardRead(IngenicoCardReadRequest request) {
        // Stays null when request is null, and the card read message is then sent with a null
        // parameter list.
        ArrayList<ParamData> params = null;

        if (request != null) {
            params = new ArrayList<>();
            // Entry-mode letters are appended in the fixed order C, H, M, S. The buffer is
            // therefore an ordered subset of those letters, which lets the switch below match it
            // as an exact string.
            StringBuilder buffer = new StringBuilder(5);

            // Both proximity flavours map to the one letter C, so the device is not told which of
            // the two was requested.
            if (request.isMsdProximityEnabled() || request.isChipProximityEnabled()) {
                buffer.append("C");
            }

            if (request.isManualEntryEnabled()) {
                buffer.append("H");
            }

            if (request.isSwipeEnabled()) {
                buffer.append("M");//This character sequence means Magstripe and not Manual Entry, Magstripe = 'M' Manual = 'H'
            }

            if (request.isChipContactEnabled()) {
                buffer.append("S");
            }

            // add parameters
            if (buffer.length() > 0) {

                // Reached only when at least one entry mode is on. With none, neither the devices
                // nor the prompt parameter is sent, though the form name below is still looked up
                // with an empty mode string.
                params.add(new ParamData(PARAMETER_ID.P23_REQ_ENABLE_DEVICES, buffer.toString(), 0));

                // prompt text index depending on the enabled entry modes
                String textIndex;
                // Picks a prompt index from the exact mode string. For example, swipe plus chip
                // contact gives "MS", which yields "357" when insert and swipe are combined in
                // configuration and "311" otherwise. Any string containing H matches no case.
                switch (buffer.toString()) {

                    case "M":
                        // Swipe-only is the one case whose non-combined prompt comes from
                        // DisplayStringResolver rather than a literal.
                        textIndex = (this.configurationHelper.isInsertAndSwipeCombined()) ?
                                "357" : DisplayStringResolver.instance.getPromptCode();
                        break;

                    case "S":
                        textIndex = "357";
                        break;

                    case "MS":
                        textIndex = (this.configurationHelper.isInsertAndSwipeCombined()) ? "357" : "311";
                        break;

                    case "CM":
                        textIndex = (this.configurationHelper.isInsertAndSwipeCombined()) ? "389" : "166";
                        break;

                    case "CS":
                        textIndex = "389";
                        break;

                    case "CMS":
                        textIndex = (this.configurationHelper.isInsertAndSwipeCombined()) ? "389" : "312";
                        break;

                    case "C":
                        textIndex = "388";
                        break;

                    default:
                        // Reached for manual-entry combinations such as "H", "HM" or "CHMS"; the
                        // prompt index parameter is still added, but with an empty value.
                        textIndex = "";
                }

                params.add(new ParamData(PARAMETER_ID.P23_REQ_PROMPT_INDEX, textIndex, 0));

            }

            // The same mode string feeds the form-name lookup, together with the configured
            // language count and the request's language-selection flag. A null result means no
            // form name parameter is added.
            String localizedText = buildLocalizedText(IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount(), buffer.toString(), request.isLanguageSelectionForbidden());

            if (localizedText != null) {
                params.add(new ParamData(PARAMETER_ID.P23_REQ_FORM_NAME, localizedText, 0));
            }

        }

        // Sent even when request was null. On success only onCardReadStarted fires; card data is
        // not delivered by this method.
        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M23_CARD_READ, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (cardReadListener != null) {
                cardReadListener.onCardReadStarted();
            }

        } else if (cardReadListener != null) {
            IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
            cardReadListener.onCardReadFailure(error);
        }
    }

    /**
     * Requires a non-blank account number; a null or whitespace-only number never reaches the
     * device and is reported as AccountNumberNotProvided.
     */
    public void startPinEntry(IngenicoPinEntryRequest request) {

        // check request parameter
        if ((request != null) && (request.getAccountNumber() != null) && !(request.getAccountNumber().trim().isEmpty())) {
            ArrayList<ParamData> params = new ArrayList<>();
            // account number
            params.add(new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, request.getAccountNumber(), 0));
            // The account number above is sent untrimmed, since trimming served only the emptiness
            // check. Key type and encryption configuration both go out as the literal "*" on every
            // PIN request.
            params.add(new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*", 0));
            params.add(new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*", 0));
            // constant
            params.add(new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", 0));
            ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M31_PIN_ENTRY, params, null);
            if (result == ERROR_ID.RESULT_SUCCESS) {
                if (pinEntryListener != null) {
                    pinEntryListener.onPinEntryStarted();
                }
            } else {
                if (pinEntryListener != null) {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                    pinEntryListener.onPinEntryFailure(error);
                }
            }
        } else {
            if (pinEntryListener != null) {
                pinEntryListener.onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
            }
        }

    }

    /**
     * Header values are fixed: status "00", packet number and type "0", resend timer "5000". The
     * send result is both returned and reported to the EMV init listener.
     */
    public ERROR_ID startEmvTransactionInitiation(Collection<String> suspendStepsList) {
        ArrayList<ParamData> params = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P33_00_REQ_STATUS, "00", 0));
        params.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
        params.add(new ParamData(PARAMETER_ID.P33_00_REQ_EMVH_PACKET_TYPE, "0", 0));
        params.add(new ParamData(PARAMETER_ID.P33_00_REQ_RESEND_TIMER, "5000", 0));
        // constant
        params.add(new ParamData(PARAMETER_ID.P33_00_REQ_UPDATE_STEP_LIST, "ABCDEFGHIJKLMNOPQRST", 0));
        // set suspend step
        if (suspendStepsList != null && !suspendStepsList.isEmpty()) {
            // Suspend steps are joined in the collection's iteration order with no separator, so
            // ["D", "H"] becomes "DH". A null or empty collection leaves the suspend parameter out
            // entirely.
            StringBuilder builder = new StringBuilder(32);
            for (String step : suspendStepsList) {
                builder.append(step);
            }
            params.add(new ParamData(PARAMETER_ID.P33_00_REQ_SUSPEND_STEP_LIST, builder.toString(), 0));
        }

        // Success means only that the message was sent; the listener hears just that the step
        // started.
        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION, params, null);
        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (emvInitListener != null) {
                emvInitListener.onEmvInitStarted();
            }
        } else {
            if (emvInitListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                emvInitListener.onEmvInitFailure(error);
            }
        }

        return result;
    }

    /**
     * A null response, null application or null/blank AID returns RESULT_ERROR before anything is
     * sent, and these early returns do not call the listener.
     */
    public ERROR_ID startEmvExtApplicationSelectionResponse(IngenicoEmvExtApplicationSelectionResponse emvExtApplicationSelectionResponse) {
        if (emvExtApplicationSelectionResponse == null
                || (emvExtApplicationSelectionResponse.getEmvApplication() == null)
                || ECLStringUtil.isNullOrEmpty(emvExtApplicationSelectionResponse.getEmvApplication().getAid(),
                true)) {
            return ERROR_ID.RESULT_ERROR;
        }

        ArrayList<ParamData> params = new ArrayList<>();
        ArrayList<TagParamData> tagParams = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P33_12_REQ_STATUS, "00", 0));
        params.add(new ParamData(PARAMETER_ID.P33_12_REQ_EMVH_CURRENT_PACKET_NBR, "0", 0));
        params.add(new ParamData(PARAMETER_ID.P33_12_REQ_EMVH_PACKET_TYPE, "0", 0));
        // Card Select
        final byte[] AIDname = HexDataUtil.hexStringToByteArray(emvExtApplicationSelectionResponse.getEmvApplication()
                .getAid());
        // The AID hex string was decoded to raw bytes, so "A000000003" becomes five bytes, and is
        // sent as tag 0x4f in a tagged parameter rather than a plain ParamData.
        tagParams.add(new TagParamData(MESSAGE_ID.M33_12_EMV_EXTERNAL_AID_SELECT, 0x4f, AIDname, 2));
        // Application Selection
        params.add(new ParamData(PARAMETER_ID.P33_12_REQ_EMV_AID_FLAG, "1", 0));

        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper,
                MESSAGE_ID.M33_12_EMV_EXTERNAL_AID_SELECT, params, tagParams);
        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (emvExtApplicationSelectionListener != null) {
                emvExtApplicationSelectionListener.onEmvExtApplicationSelectionResponseStarted();
            }
        } else {
            if (emvExtApplicationSelectionListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                emvExtApplicationSelectionListener.onEmvExtApplicationSelectionResponseFailure(error);
            }
        }

        return result;
    }

    /**
     * A null response or null flag collection returns RESULT_ERROR with no message sent and no
     * listener call.
     */
    public ERROR_ID startEmvAuthorizationResponse(IngenicoEmvAuthorizationResponse emvAuthorizationResponse) {
        if (emvAuthorizationResponse == null || emvAuthorizationResponse.getAuthorizationResponseFlags() == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        // Records every tag id already queued, in upper case, so the generic loop below does not
        // send a tag twice; TreeSet keeps them sorted for the debug log.
        Set<String> emvApplicationTags = new TreeSet<>();
        ArrayList<ParamData> params = new ArrayList<>();
        ArrayList<TagParamData> tagParams = new ArrayList<>();
        // leading tag entry without tag id and data
        tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, -1, null, 1));
        params.add(new ParamData(PARAMETER_ID.P33_04_RES_STATUS, "00", 0));
        params.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_CURRENT_PACKET_NBR, "0", 0));
        params.add(new ParamData(PARAMETER_ID.P33_04_RES_EMVH_PACKET_TYPE, "0", 0));
        // pass the authorization code
        if (emvAuthorizationResponse.hasEmvTag("8A")) {
            // Tag 8A is sent as the UTF-8 bytes of its text value, while 91, 71 and 72 are
            // hex-decoded. An authorization code "00" thus goes out as two bytes 0x30 0x30, not
            // one byte 0x00.
            tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x8A, emvAuthorizationResponse
                    .getEmvTagValue("8A").getBytes(Charset.forName("UTF8")), 2));
            emvApplicationTags.add("8A");
        }
        // pass the issuer authentication data
        if (emvAuthorizationResponse.hasEmvTag("91")) {
            tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x91,
                    HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("91")), 2));
            emvApplicationTags.add("91");
        }
        // ECR response is available
        tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x1004, "1".getBytes(Charset
                .forName("UTF8")), 2));
        // The ECR flag (tag 0x1004, text "1") is added on every authorization response. Its id is
        // recorded through IngenicoNonEmvTag so the loop below skips a response tag carrying that
        // id.
        emvApplicationTags.add(IngenicoNonEmvTag.ECR_RESPONSE_AVAILABLE.getTagId());
        // pass the issuer script 1
        if (emvAuthorizationResponse.hasEmvTag("71")) {
            tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x71,
                    HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("71")), 2));
            emvApplicationTags.add("71");
        }
        // pass the issuer script 2
        if (emvAuthorizationResponse.hasEmvTag("72")) {
            tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, 0x72,
                    HexDataUtil.hexStringToByteArray(emvAuthorizationResponse.getEmvTagValue("72")), 2));
            emvApplicationTags.add("72");
        }

        // pass any further tags of the response that were not handled above
        for (String tag : emvAuthorizationResponse.getEmvTags()) {

            // Comparison uses the upper-cased tag, so a lower-case "8a" in the response is skipped
            // here when 8A was already queued.
            if (!emvApplicationTags.contains(tag.toUpperCase())) {

                // Extra tags are parsed as hexadecimal ids and sent as UTF-8 text bytes, unlike
                // the hex-decoded 91/71/72; tag "9F36" becomes id 0x9F36. A tag that is not valid
                // hex makes Integer.valueOf throw NumberFormatException before anything is sent.
                tagParams.add(new TagParamData(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, Integer.valueOf(tag, 16),
                        emvAuthorizationResponse.getEmvTagValue(tag).getBytes(Charset.forName("UTF8")), 2));

                // add to set so that the tag is not passed twice and is logged below
                emvApplicationTags.add(tag.toUpperCase());

                commerceLogger.debug("gonna process this extra tag that was in the emvAuthorizationResponse object: {}",
                        tag);
            }

        }

        // Logging only: prints each queued tag id once, in sorted order, after deduplication.
        for (String tag : emvApplicationTags) {

            commerceLogger.debug("gonna process this tag: {}", tag);
        }
        // Flags
        AbstractCollection<ECLTransactionProcessingResponseFlag> responseFlagCollection = emvAuthorizationResponse
                .getAuthorizationResponseFlags();
        // Flags are handled before the message is sent, so a MAC validation failure clears the
        // session keys even if the send itself then fails.
        if (responseFlagCollection.isEmpty() == false) {
            for (ECLTransactionProcessingResponseFlag flag : responseFlagCollection) {
                commerceLogger.debug("EMV Auth Response - Received Flag :: {}", flag.name());
                switch (flag) {
                    case AUTH_REQUEST_MAC_VALIDATION_FAILED:
                        // Invalidate all session keys when encounter AUTH_REQUEST_MAC_VALIDATION_FAILED
                        configurationHelper.clearSessionKeys();
                        break;
                    default:
                        commerceLogger.debug("EMV Auth Response - Received UNHANDLED Flag :: {}", flag.name());
                }
            }
        }
        // Fixed header params and every tagged param go out in this single message.
        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE, params,
                tagParams);
        commerceLogger.debug("emv_auth_response result: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (emvAuthResponseListener != null) {
                emvAuthResponseListener.onEmvAuthResponseStarted();
            }
        } else {
            if (emvAuthResponseListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                emvAuthResponseListener.onEmvAuthResponseFailure(error);
            }
        }

        return result;
    }

    /**
     * A null request or null allowed-types collection returns RESULT_ERROR without a listener
     * call. Otherwise the form starts as "24." plus the menu key, and the device-specific
     * operation appends the rest.
     */
    public ERROR_ID startPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest request) {
        if (request == null || request.getAllowedPaymentTypes() == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        StringBuilder formBuffer = new StringBuilder(96);
        formBuffer.append("24." + DisplayStringResolver.instance.getPaymentTypeMenuKey());

        // The specification of the remainder of the form is
        // different depending on the type of device
        DeviceOperationSelector selector = DeviceOperationSelector.INSTANCE;

        // Appends straight into formBuffer; the selector picks the operation that matches the
        // connected device type.
        selector.selectDeviceOperation().composeCustomShowFormMessageForPaymentTypeSelection(request, formBuffer);

        // Form strings go through sendFlagCommand, not the ParamData path.
        ERROR_ID result = sendFormMessage(formBuffer.toString());
        commerceLogger.debug("[INGENICO] startPaymentTypeSelection :: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (paymentTypeSelectionListener != null) {
                paymentTypeSelectionListener.onPaymentTypeSelectionStarted();
            }
        } else {
            if (paymentTypeSelectionListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                paymentTypeSelectionListener.onPaymentTypeSelectionFailure(error);
            }
        }

        return result;

    }

    /**
     * The whole form message is the account-type key from DisplayStringResolver, with no further
     * fields appended.
     */
    public ERROR_ID startAccountTypeSelection(IngenicoAccountTypeSelectionRequest request) {
        ERROR_ID result = sendFormMessage(DisplayStringResolver.instance.getSelectAccountTypeKey());
        commerceLogger.debug("[INGENICO] startAccountTypeSelection :: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (accountTypeSelectionListener != null) {
                accountTypeSelectionListener.onAccountTypeSelectionStarted();
            }
        } else {
            if (accountTypeSelectionListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                accountTypeSelectionListener.onAccountTypeSelectionFailure(error);
            }
        }

        return result;

    }

    /**
     * A null request or null base amount returns RESULT_ERROR without notifying the gratuity
     * listener. Otherwise touch devices get the button form and all others the text list.
     */
    public ERROR_ID startGratuityQuickValueSelection(IngenicoGratuityQuickValueSelectionRequest request) {
        if (request == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        ECLMoney baseAmount = request.getBaseAmount();
        if (baseAmount != null) {
            if (configurationHelper.isTouchDevice()) {
                return startGratuityQuickValueSelectionTouch(request);
            } else {
                return startGratuityQuickValueSelectionText(request);
            }
        } else {
            return ERROR_ID.RESULT_ERROR;
        }
    }

    /**
     * A static method used to build a line item containing a gratuity quick value showing both percentage and amount
     * depending on {@code baseAmount}
     *
     * @param lineItemBuffer - string buffer, used for holding the final output
     * @param percentLabel   - receives the formatted percentage, which is also added to the line item
     * @param baseAmount     - base amount against which the gratuity will be calculated
     * @param quickValue     - the value to be added to the line item
     */
    public static void appendGratuityQuickValueLine(StringBuilder lineItemBuffer, StringBuilder percentLabel, ECLMoney baseAmount, ECLGratuityQuickValue quickValue) {
        // Percent formatter for the default locale, showing at most one decimal and none when it
        // is zero; in an en-US locale 0.15 prints "15%" and 0.183 prints "18.3%".
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(1);
        // The percentage is rounded half-up to one decimal and divided by 100, because the percent
        // formatter multiplies by 100: 18.25 becomes 18.3, then 0.183. Dividing by 100 always
        // gives an exact result, so this divide without a scale does not throw.
        BigDecimal percentage = ECLGratuityUtil.getQuickValuePercentage(quickValue, baseAmount)
                .setScale(1, BigDecimal.ROUND_HALF_UP).divide(BigDecimal.valueOf(100));
        // Appends to whatever percentLabel already holds, so callers must clear it between calls,
        // as startGratuityQuickValueSelectionText does.
        percentLabel.append(percentFormat.format(percentage));
        // Line shape is "<percent> = <amount>", for example "15% = " followed by the formatted
        // quick-value amount.
        lineItemBuffer.append(percentLabel).append(" = ");

        // The amount is computed by ECLGratuityUtil from the same quick value and base amount, not
        // from the rounded percentage, so the two halves of the line may not match exactly.
        ECLMoney amount = ECLGratuityUtil.getQuickValueAmount(quickValue, baseAmount);
        lineItemBuffer.append(MoneyFormatUtil.formatMoney(amount));
    }

    /**
     * Text variant: a "35." form with the base amount, a count field and exactly three quick-value
     * line fields, each preceded by a 0x1C separator.
     */
    private ERROR_ID startGratuityQuickValueSelectionText(IngenicoGratuityQuickValueSelectionRequest request) {
        int supportedLanguages = IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount();
        boolean multiLanguage = supportedLanguages > 1;
        DisplayStringResolver resolver = DisplayStringResolver.instance;

        StringBuilder formBuffer = new StringBuilder(96);
        formBuffer.append("35.");
        // The line count passed to the key lookup is fixed at 3, matching the three lines always
        // written; the touch variant passes the real list size instead.
        formBuffer.append(resolver.getGratuityConfirmationKey(multiLanguage, 3, request.isCustomEntryAllowed()));

        formBuffer.append((char) 0x1C).append(MoneyFormatUtil.formatMoney(request.getBaseAmount()));

        List<ECLGratuityQuickValue> quickValueList = request.getQuickValueSelections();
        // An empty selection list is filled with the percentage defaults by calling addAll on the
        // list returned by getQuickValueSelections; a null list would throw NullPointerException
        // here.
        if (quickValueList.isEmpty()) {
            quickValueList.addAll(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        }
        final int listSize = quickValueList.size();

        // Count field is the list size capped at 2: one value gives "1", and three or more give
        // "2". The three line fields below are written whatever this number is.
        formBuffer.append((char) 0x1C).append(listSize >= 2 ? "2" : String.valueOf(listSize));

        StringBuilder lineItemBuilder = new StringBuilder(32);
        StringBuilder percentLabel = new StringBuilder(8);

        final int displayableUptoLineCount = 3;
        // Always three passes. A two-value list yields two formatted lines and a one-space line,
        // and any values after the third are never shown.
        for (int curValueIndex = 0; curValueIndex < displayableUptoLineCount; ++curValueIndex) {
            // add whatever quick values are available, try padding the empty spaces
            if (curValueIndex < listSize) {
                ECLGratuityQuickValue quickValue = quickValueList.get(curValueIndex);
                appendGratuityQuickValueLine(lineItemBuilder, percentLabel, request.getBaseAmount(), quickValue);
            } else {
                // Padding keeps all three fields present so field positions stay fixed; the label
                // is padded only to mirror the line and is cleared right after.
                lineItemBuilder.append(" "); // one space
                percentLabel.append(" ");
            }

            // append the curent line item
            formBuffer.append((char) 0x1C).append(lineItemBuilder);

            // clean for reuse
            lineItemBuilder.setLength(0);
            // Both builders must be reset here because appendGratuityQuickValueLine appends rather
            // than replaces.
            percentLabel.setLength(0);
        }

        // A trailing 0x1C separator closes the last line field before the form is sent.
        ERROR_ID result = sendFormMessage(formBuffer.append((char) 0x1C).toString());
        commerceLogger.debug("[INGENICO] startGratuityQuickValueSelection :: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (gratuityQuickValueSelectionListener != null) {
                gratuityQuickValueSelectionListener.onGratuityQuickValueSelectionStarted();
            }
        } else {
            if (gratuityQuickValueSelectionListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                gratuityQuickValueSelectionListener.onGratuityQuickValueSelectionFailure(error);
            }
        }

        return result;
    }

    /**
     * Touch variant: a "24." form whose key depends on language count, list size and custom-entry
     * flag, then a text field with the base amount, then device-specific fields for the quick
     * values.
     */
    private ERROR_ID startGratuityQuickValueSelectionTouch(IngenicoGratuityQuickValueSelectionRequest request) {
        int supportedLanguages = IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount();
        boolean multiLanguage = supportedLanguages > 1;

        List<ECLGratuityQuickValue> quickValueList = request.getQuickValueSelections();
        // Defaults are filled in before listSize is read, so the key lookup below sees the filled
        // size.
        if (quickValueList.isEmpty()) {
            quickValueList.addAll(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        }
        final int listSize = quickValueList.size();

        // The terminal's current language, read through the wrapper, decides how the base amount
        // text is rendered.
        ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getLanguageInformation(rbaWrapper);

        DisplayStringResolver resolver = DisplayStringResolver.instance;
        StringBuilder formBuffer = new StringBuilder(96);
        formBuffer.append("24.").append(resolver.getGratuityConfirmationKey(multiLanguage, listSize, request.isCustomEntryAllowed()));

        // Field syntax for Touch <FS>T<SHORT PROMPT FIELDID>,<TEXT AMOUNT>
        formBuffer.append((char) 0x1C);
        // Uses the same base-amount element key as the extra-charge and DCC confirmation forms.
        formBuffer.append("T").append(resolver.getBaseAmountKey());
        formBuffer.append(",").append(resolver.getTransactionAmountText(rbaWrapper, request.getBaseAmount(), languageInformation));

        // The device operation appends the remaining fields for quickValueList and also receives
        // the full request.
        DeviceOperationSelector.INSTANCE.selectDeviceOperation().composeGratuityQuickValueSelection(formBuffer, quickValueList, request);

        ERROR_ID result = sendFormMessage(formBuffer.toString());
        commerceLogger.debug("[INGENICO] startGratuityQuickValueSelection :: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (gratuityQuickValueSelectionListener != null) {
                gratuityQuickValueSelectionListener.onGratuityQuickValueSelectionStarted();
            }
        } else {
            if (gratuityQuickValueSelectionListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                gratuityQuickValueSelectionListener.onGratuityQuickValueSelectionFailure(error);
            }
        }

        return result;
    }

    /**
     * The device-specific operation builds the whole language-selection form string; request is
     * passed to it unchanged, even when null.
     */
    public ERROR_ID startChangeLanguage(IngenicoChangeLanguageRequest request) {
        ERROR_ID result;

        String message = DeviceOperationSelector.INSTANCE.selectDeviceOperation()
                .createLanguageSelectionMessage(request);

        result = sendFormMessage(message);
        commerceLogger.debug("[INGENICO] startChangeLanguage :: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (changeLanguageListener != null) {
                changeLanguageListener.onChangeLanguageStarted();
            }
        } else {
            if (changeLanguageListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                changeLanguageListener.onChangeLanguageFailure(error);
            }
        }

        return result;
    }

    /**
     * A null response returns RESULT_ERROR. Otherwise the form shows the response's account
     * balance, and the send result is returned without any listener notification.
     */
    public ERROR_ID showAccountBalance(IngenicoAuthorizationResponse authorizationResponse) {
        if (authorizationResponse == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        ArrayList<ParamData> params = new ArrayList<>();
        // FORM NUMBER
        params.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, DisplayStringResolver.instance
                .getBalanceInquiryConfirmationKey(), 0));
        // TEXT ELEMENTID
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, DisplayStringResolver.instance
                .getAccountBalanceKey(), 2));
        // PROMPT IDX
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, MoneyFormatUtil.formatMoney(authorizationResponse
                .getAccountBalance()), 2));

        // Uses the structured M24 form-entry message, where each text element id parameter is
        // followed by its value parameter.
        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, params, null);
        commerceLogger.debug("[INGENICO] showAccountBalance :: {}", result);

        return result;
    }

    /**
     * Returns RESULT_ERROR without any callback when the request or its final amount is null, or
     * when the amount text comes out blank. Only send failures reach the listener; success is
     * returned but not signalled.
     */
    public ERROR_ID startAmountVerification(IngenicoAmountVerificationRequest request,
                                            IngenicoRbaWrapperOperationListener listener) {

        ERROR_ID result = ERROR_ID.RESULT_ERROR;
        if ((request != null) && (request.getFinalAmount() != null)) {

            ECLMoney baseAmount = request.getFinalAmount();
            ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getLanguageInformation(rbaWrapper);
            DisplayStringResolver resolver = DisplayStringResolver.instance;
            // Amount text is formatted for the terminal's current language, and a blank result
            // ends the method before any parameter is built.
            String textAmount = resolver.getTransactionAmountText(rbaWrapper, baseAmount, languageInformation);
            if (ECLStringUtil.isNullOrEmpty(textAmount, true)) {
                return result;
            }
            ArrayList<ParamData> params = new ArrayList<>();
            // FORM NUMBER
            params.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, resolver.getAmountConfirmationKey(), 0));
            // PROMPT LINE 1, only when both the prompt and its element are available
            String promptId = resolver.getTransactionTypeMessageCode(request);
            String promptLine = resolver.getPromptLine1Key();
            if (!ECLStringUtil.isNullOrEmpty(promptId, true) && !ECLStringUtil.isNullOrEmpty(promptLine, true)) {
                params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, promptLine, 2));
                params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptId, 2));
            }

            // PROMPT LINE 2
            params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getPromptLine2Key(), 2));
            // Element id and value are added as adjacent pairs, element id first, matching the
            // line-1 pair above.
            params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, textAmount, 2));

            result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, params, null);
            commerceLogger.debug("[INGENICO] startAmountVerification :: {}", result);

            if (result != ERROR_ID.RESULT_SUCCESS) {
                if (listener != null) {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                    listener.onAmountVerificationFailure(error);
                }
            }
        }

        return result;

    }

    /**
     * Four early exits return RESULT_ERROR without sending: a null outcome or type, blank
     * total-amount text, blank extra-charge text, or a type with no form key.
     */
    public ERROR_ID startExtraChargeConfirmation(IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome) {
        ERROR_ID result = ERROR_ID.RESULT_ERROR;
        if ((extraChargeLookupOutcome == null) || (extraChargeLookupOutcome.extraChargeLookupType == null)) {
            return result;
        }
        ECLLanguageInformation languageInformation = IngenicoTerminalVariables.getLanguageInformation(rbaWrapper);
        DisplayStringResolver resolver = DisplayStringResolver.instance;
        // base amount
        String textBaseAmount = resolver.getTransactionAmountText(rbaWrapper, extraChargeLookupOutcome.totalAmount,
                languageInformation);
        // The base line shows the outcome's totalAmount, formatted for the current language.
        if (ECLStringUtil.isNullOrEmpty(textBaseAmount, true)) {
            return result;
        }
        // extra charge
        String textExtraChargeLine = resolver.getExtraChargeText(rbaWrapper, extraChargeLookupOutcome,
                languageInformation);
        if (ECLStringUtil.isNullOrEmpty(textExtraChargeLine, true)) {
            return result;
        }
        ArrayList<ParamData> params = new ArrayList<>();
        // FORM NUMBER
        String formNumber = null;
        // Each of the three handled types selects its own form key. Any other type leaves
        // formNumber null and ends the method at the check below.
        switch (extraChargeLookupOutcome.extraChargeLookupType) {
            case CREDIT_SURCHARGE:
                formNumber = resolver.getSurchargeConfirmationKey();
                break;
            case SERVICE_FEE_FIXED_AMOUNT:
                formNumber = resolver.getServiceFeeAmountKey();
                break;
            case SERVICE_FEE_PERCENTAGE:
                formNumber = resolver.getServiceFeePercentageKey();
                break;
            default:
                formNumber = null;
                break;
        }
        if (ECLStringUtil.isNullOrEmpty(formNumber, true)) {
            return result;
        }
        params.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, formNumber, 0));
        // BASE AMOUNT
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getBaseAmountKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, textBaseAmount, 2));
        // EXTRA CHARGE
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver
                .getExtraChargeLineKey(extraChargeLookupOutcome.extraChargeLookupType), 2));
        // The extra-charge element key is chosen by the same lookup type as the form key, so the
        // form and its line stay matched.
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, textExtraChargeLine, 2));

        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, params, null);
        commerceLogger.debug("[INGENICO] startExtraChargeConfirmation :: {}", result);

        return result;

    }

    /**
     * A null outcome, or a blank formatted base amount, returns RESULT_ERROR. Otherwise the form
     * shows the base amount, exchange rate, markup, and the merchant and cardholder
     * currency/amount pairs.
     */
    public ERROR_ID startDccConfirmation(IngenicoDccLookupOutcome dccLookupOutcome) {
        ERROR_ID result = ERROR_ID.RESULT_ERROR;
        if (dccLookupOutcome == null) {
            return result;
        }
        String amount = MoneyFormatUtil.formatMoney(dccLookupOutcome.getBaseAmount());
        if (ECLStringUtil.isNullOrEmpty(amount, true)) {
            return result;
        }
        String merchantCurrencyCode = dccLookupOutcome.getDccMerchantCurrency();
        String cardholderCurrencyCode = dccLookupOutcome.getDccCardholderCurrency();
        DeviceOperationSelector selector = DeviceOperationSelector.INSTANCE;
        // The amount formatter is device-specific. The cardholder amount is formatted with the
        // cardholder currency code but with the locale derived from the merchant currency code
        // string.
        CurrencyFormatter currencyFormatter = selector.selectDeviceOperation().getDccAmountFormatter();

        // Locale of the merchant currency.
        Locale merchantLocale = ECLCurrencyCode.getLocaleForCurrencyCodeString(merchantCurrencyCode);
        // Format the card-holder amount.
        String cardholderAmountStr = currencyFormatter.formatAmount(dccLookupOutcome.getDccCardholderAmount(),
                cardholderCurrencyCode, merchantLocale);

        ArrayList<ParamData> params = new ArrayList<>();
        DisplayStringResolver resolver = DisplayStringResolver.instance;
        // FORM NUMBER
        params.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, resolver.getDccConfirmationKey(), 0));
        // Add the base amount text.
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getBaseAmountKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, amount, 2));
        // Add the exchange rate text.
        String exchangeRateAmount = String.valueOf(dccLookupOutcome.getDccConversionRate());
        // The rate comes from String.valueOf with any trailing ".0" removed, so 1.25 stays "1.25"
        // and 2.0 becomes "2"; the line then reads like "1 USD = 1.25 CAD".
        if (exchangeRateAmount.endsWith(".0")) {
            exchangeRateAmount = exchangeRateAmount.substring(0, exchangeRateAmount.length() - 2);
        }
        String exchangeRateText = "1 " + merchantCurrencyCode + " = "
                + exchangeRateAmount + " " + cardholderCurrencyCode;
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getExchangeRateLabelKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, exchangeRateText, 2));
        // Add the markup text.
        String markupAmount = String.valueOf(dccLookupOutcome.getDccMarkupPercent());
        // Markup gets the same trimming: 3.5 gives "3.5%" and 3.0 gives "3%".
        if (markupAmount.endsWith(".0")) {
            markupAmount = markupAmount.substring(0, markupAmount.length() - 2);
        }
        String markupText = markupAmount + "%";
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getMarkupRateLabelKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, markupText, 2));
        // Add the currency-specific text.
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getLocalCurrencyKey(), 2));
        // The local side reuses the merchant currency code and the same formatted base amount
        // shown on the first line.
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, merchantCurrencyCode, 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getLocalAmountKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, amount, 2));
        // Add the home currency text.
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getHomeCurrencyKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, cardholderCurrencyCode, 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, resolver.getHomeAmountKey(), 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, cardholderAmountStr, 2));

        // Add the device-specific currency flag parameters.
        selector.selectDeviceOperation().addCurrencyFlagParametersForDccConfirmation(params, dccLookupOutcome);

        // The device operation may have appended currency flag parameters after all the text
        // pairs. The formatter is then configured with the helper and wrapper just before the
        // send.
        currencyFormatter.configure(configurationHelper, rbaWrapper);

        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M24_FORM_ENTRY, params, null);
        commerceLogger.debug("[INGENICO] startDccConfirmation :: {}", result);

        return result;
    }

    /**
     * Header values are sent with flag 2, unlike the 0 used in the init message. On success the
     * reply is parsed by a new EmvStatusParser; on failure a freshly constructed
     * EmvTransactionStatus is returned.
     */
    public EmvTransactionStatus queryEmvStatus() {
        ArrayList<ParamData> params = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P33_01_REQ_STATUS, "00", 2));
        params.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_CURRENT_PACKET_NBR, "0", 2));
        params.add(new ParamData(PARAMETER_ID.P33_01_REQ_EMVH_PACKET_TYPE, "0", 2));

        // send the message
        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M33_01_EMV_STATUS, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            return new EmvStatusParser().parseEmvStatus();
        } else {
            return new EmvTransactionStatus();
        }
    }

    /**
     * On Android with an Axium device, unless a reboot is forced, going offline is done as a
     * CLEAR_DATA soft reset. Every other case sends an offline message with reason "0000". Both
     * paths report to the same listener callbacks.
     */
    public ERROR_ID setTerminalOffline(IngenicoSetTerminalOfflineOperationListener listener, boolean forceRebootAxiumDevice) {
        ERROR_ID result;
        ArrayList<ParamData> params = new ArrayList<>();

        if (IngenicoRbaWrapper.isPlatformAndroid()
                && IngenicoConfigurationHelper.getInstance().isAxiumDevice()
                && !forceRebootAxiumDevice) {
            params.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, IngenicoSoftResetType.CLEAR_DATA
                    .getId(), 0));
            result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M15_SOFT_RESET, params, null);
        } else {
            // reason code
            params.add(new ParamData(PARAMETER_ID.P00_REQ_REASON_CODE, "0000", 0));
            result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M00_OFFLINE, params, null);
        }

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                listener.onSetTerminalOfflineStarted();
            }
        } else {
            if (listener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                listener.onSetTerminalOfflineFailure(error);
            }
        }

        return result;
    }

    /**
     * This overload never forces a reboot, so an Axium device on Android always takes the
     * soft-reset route here.
     */
    public ERROR_ID setTerminalOffline(IngenicoSetTerminalOfflineOperationListener listener) {
        return setTerminalOffline(listener, false);
    }

    /**
     * softResetType must be non-null, because its id is read for the reset parameter.
     */
    public ERROR_ID performSoftReset(IngenicoSoftResetType softResetType,
                                     IngenicoTerminalSoftResetOperationListener listener) {
        ERROR_ID result;

        // For a line-items reset, the device operation clears user runtime variables before the
        // reset is sent, so they are cleared even if the send then fails.
        if (softResetType == IngenicoSoftResetType.LINE_ITEMS_RESET) {
            DeviceOperationSelector.INSTANCE.selectDeviceOperation().clearUserRuntimeVariables(rbaWrapper);
        }

        ArrayList<ParamData> params = new ArrayList<>();
        // reset type
        params.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, softResetType.getId(), 0));
        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M15_SOFT_RESET, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                listener.onTerminalSoftResetStarted();
            }
        } else {
            if (listener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                listener.onTerminalSoftResetFailure(error);
            }
        }

        return result;
    }

    /**
     * Amount is sent as a zero-padded decimal of at least three digits: 5 becomes "005", and 12345
     * stays "12345". Limits apply to the formatted length, so 9999999999 (10 characters) is the
     * largest accepted value and 10000000000 fails with AmountTooLarge.
     */
    public ERROR_ID setTransactionAmount(long amount) {
        ERROR_ID result;
        // amount must be formatted in a String in a particular way
        String formattedAmount = String.format("%03d", amount);
        final int MIN_AMOUNT_LENGTH = 3;
        final int MAX_AMOUNT_LENGTH = 10;
        long len = formattedAmount.length();

        // Length checks run before any message is built; each failure notifies the listener and
        // returns RESULT_ERROR.
        if (len < MIN_AMOUNT_LENGTH) {

            if (transactionAmountListener != null) {
                transactionAmountListener
                        .onSetTransactionAmountFailure(IngenicoRbaWrapperError.AmountVerificationError.AmountTooSmall);
            }

            return ERROR_ID.RESULT_ERROR;
        } else if (len > MAX_AMOUNT_LENGTH) {

            if (transactionAmountListener != null) {
                transactionAmountListener
                        .onSetTransactionAmountFailure(IngenicoRbaWrapperError.AmountVerificationError.AmountTooLarge);
            }

            return ERROR_ID.RESULT_ERROR;
        }

        ArrayList<ParamData> params = new ArrayList<>();
        // Two entries share P13_REQ_AMOUNT: this one with null data and flag 1, followed by the
        // one holding the formatted amount.
        params.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, null, 1));
        // amount
        params.add(new ParamData(PARAMETER_ID.P13_REQ_AMOUNT, formattedAmount, 0));
        // cashback, not used
        params.add(new ParamData(PARAMETER_ID.P13_REQ_CASHBACK, "0000", 0));

        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M13_AMOUNT, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (transactionAmountListener != null) {
                transactionAmountListener.onSetTransactionAmountStarted();
            }
        } else {
            if (transactionAmountListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                transactionAmountListener.onSetTransactionAmountFailure(error);
            }
        }

        return result;
    }

    /**
     * The requested type is logged before the null check, so a null type is logged too, then
     * reported as TransactionTypeInvalidOrNotSpecified with RESULT_ERROR.
     */
    public ERROR_ID setTransactionType(IngenicoTransactionType transactionType) {
        ERROR_ID result;
        commerceLogger.info("IngenicoOperation::setTransactionType - Setting to value [{}]", transactionType);
        if (transactionType != null) {
            ArrayList<ParamData> params = new ArrayList<>();
            // transaction type
            params.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, transactionType.getId(), 0));
            result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M14_SET_TXN_TYPE, params, null);

            if (result == ERROR_ID.RESULT_SUCCESS) {
                if (transactionTypeListener != null) {
                    transactionTypeListener.onSetTransactionTypeStarted();
                }
            } else {
                if (transactionTypeListener != null) {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                    transactionTypeListener.onSetTransactionTypeFailure(error);
                }
            }

            return result;

        } else {

            if (transactionTypeListener != null) {
                transactionTypeListener
                        .onSetTransactionTypeFailure(IngenicoRbaWrapperError.TransactionError.TransactionTypeInvalidOrNotSpecified);
            }

            return ERROR_ID.RESULT_ERROR;
        }

    }

    /**
     * A null payment type or amount returns RESULT_ERROR without a listener call. The force flag
     * is the inverse of fallbackAllowed: allowing fallback sends "0", forbidding it sends "1".
     */
    public ERROR_ID setTransactionPaymentType(IngenicoPaymentType paymentType, ECLMoney amount,
                                              boolean fallbackAllowed) {
        ERROR_ID result;

        // check parameters
        if ((paymentType == null) || (amount == null)) {
            return ERROR_ID.RESULT_ERROR;
        }
        // The amount is sent as Long.toString of ECLMoney.getAmount(), unpadded, unlike the
        // three-digit minimum applied in setTransactionAmount.
        ArrayList<ParamData> params = new ArrayList<>();
        // payment type
        params.add(new ParamData(PARAMETER_ID.P04_REQ_PAYMENT_TYPE, paymentType.getId(), 0));
        // force payment type
        params.add(new ParamData(PARAMETER_ID.P04_REQ_FORCE_PAYMENT_TYPE, fallbackAllowed ? "0" : "1", 0));
        // amount
        params.add(new ParamData(PARAMETER_ID.P04_REQ_AMOUNT, Long.toString(amount.getAmount()), 0));

        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M04_SET_PAYMENT_TYPE, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (transactionPaymentTypeListener != null) {
                transactionPaymentTypeListener.onSetTransactionPaymentTypeStarted();
            }
        } else {
            if (transactionPaymentTypeListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                transactionPaymentTypeListener.onSetTransactionPaymentTypeFailure(error);
            }
        }

        return result;
    }

    /**
     * The prompt index is fixed at "165", and the form name depends on whether the signature is
     * required on the device.
     */
    public ERROR_ID startSignatureCapture(boolean signatureRequiredOnDevice) {
        ERROR_ID result;

        ArrayList<ParamData> params = new ArrayList<>();
        // sign
        params.add(new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX, "165", 0));
        String formName = DisplayStringResolver.instance.getSignKey(signatureRequiredOnDevice);
        params.add(new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME, formName, 0));

        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M20_SIGNATURE, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (signatureCaptureListener != null) {
                signatureCaptureListener.onSignatureCaptureStarted();
            }
        } else {
            if (signatureCaptureListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                signatureCaptureListener.onSignatureCaptureFailure(error);
            }
        }

        return result;
    }

    /**
     * Overload without a transaction flow, so the device-specific follow-up after a successful
     * display is never run from this path.
     */
    public ERROR_ID showPredefinedMessage(IngenicoShowPredefinedMessageRequest request,
                                          IngenicoRbaWrapperOperationListener listener) {
        return showPredefinedMessage(request, null, listener);
    }

    /**
     * Unlike the start methods, this reports a distinct success callback. A null request or null
     * type fails with MessageTypeNotProvided and returns RESULT_ERROR.
     */
    public ERROR_ID showPredefinedMessage(IngenicoShowPredefinedMessageRequest request,
                                          DefaultTransactionFlow transactionFlow,
                                          IngenicoRbaWrapperOperationListener listener) {
        ERROR_ID result = ERROR_ID.RESULT_ERROR;

        // check input parameter
        if ((request != null) && (request.getPredefinedMessageType() != null)) {
            IngenicoPredefinedMessageType predefinedMessageType = request.getPredefinedMessageType();

            commerceLogger.info("IngencioOperation: showPredefinedMessage: {}", predefinedMessageType);

            String messageId;
            int messageDisplayTime;

            // set default message id and default display time
            switch (predefinedMessageType) {
                // Each of these types shows its own prompt id for its own default display time.
                case AUTHORIZING:
                case AUTHORIZING_DO_NOT_REMOVE_CARD:
                case PROCESSING:
                case THANK_YOU:
                case TXN_APPROVED:
                case ENTRY_TIMEOUT_TXN_CANCELLED:
                case TXN_CANCELLED:
                case TXN_DECLINED:
                case WAIT_PLEASE:
                case REMOVE_CARD:
                case PLEASE_REMOVE_CARD:
                case INPUT_ACCEPTED:
                case CARD_READ_CANCELLED:
                case TXN_PARTIALLY_APPROVED:
                case TXN_APPROVED_WITHOUT_SURCHARGE:
                case MSD_CONTACTLESS_NOT_ACCEPTED: {
                    messageId = predefinedMessageType.getPromptId();
                    messageDisplayTime = predefinedMessageType.getDisplayTime();
                    break;
                }
                case DEVICE_UPDATING: {
                    // The device-updating text is a localized string from the wrapper, with the
                    // English literal as fallback, placed where the other cases put a prompt id.
                    messageId = rbaWrapper.retrieveString("UpdateInProgressDoNotDisconnect",
                            "Update in Progress... Do Not Disconnect!");
                    messageDisplayTime = IngenicoPredefinedMessageType.DEVICE_UPDATING.getDisplayTime();
                    break;
                }
                default: {
                    // Any type not listed above shows prompt "2" for the PROCESSING display time.
                    messageId = "2";
                    messageDisplayTime = IngenicoPredefinedMessageType.PROCESSING.getDisplayTime();
                    break;
                }
            }
            /* Info title by default */

            String informationIndex = DisplayStringResolver.instance.getInfoTitleKey();

            // Warning title when the device is updating, and on non-Axium devices for the messages below
            if (predefinedMessageType == IngenicoPredefinedMessageType.DEVICE_UPDATING
                    || (!IngenicoConfigurationHelper.getInstance().isAxiumDevice()
                    && (predefinedMessageType == IngenicoPredefinedMessageType.AUTHORIZING_DO_NOT_REMOVE_CARD
                    || predefinedMessageType == IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE))) {
                // DEVICE_UPDATING therefore always gets the warning title, while
                // AUTHORIZING_DO_NOT_REMOVE_CARD and TXN_APPROVED_WITHOUT_SURCHARGE get it only on
                // non-Axium devices.
                informationIndex = DisplayStringResolver.instance.getWarningTitleKey();
            }

            // check if the caller provided a custom display delay parameter
            Integer customDisplayDelay = request.getDisplayTime();
            // A custom delay from the request always wins, including zero; only a null delay falls
            // back to the type's default.
            int displayDelay = (customDisplayDelay != null)
                    ? customDisplayDelay
                    : messageDisplayTime; // we use the default delay associated with the message type

            // compose the command for printing the current form
            StringBuilder composedCommand = new StringBuilder(128);
            // Form shape: "24." plus the title form key, a 0x1C separator, "T" plus the title
            // element key, a comma, then the message id or text; the device operation then appends
            // its display-time suffix.
            composedCommand
                    .append("24.")
                    .append(informationIndex)
                    .append((char) 0x1c)
                    .append("T").append(DisplayStringResolver.instance.getTitleKey())
                    .append(",")
                    .append(messageId);
            // attach the display delay parameter
            composedCommand.append(DeviceOperationSelector.INSTANCE.selectDeviceOperation()
                    .buildDisplayTimeForShowingPredefinedMessage(displayDelay));
            // send the command to the device and notify the listener
            result = RbaMessageSender.instance.sendFlagCommand(rbaWrapper, composedCommand.toString(), false);
            /*
             * If the listener is available, notify it about the result of the RBA device.
             */
            if (listener != null) {
                if (result != ERROR_ID.RESULT_SUCCESS) {
                    IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                    listener.onShowPredefinedMessageFailure(error);
                } else {
                    listener.onShowPredefinedMessageSuccess();
                }
            } // end of the case when the listener is available
            // let the device-specific operation act upon the displayed message
            if (result == ERROR_ID.RESULT_SUCCESS && transactionFlow != null) {
                // Runs only after a successful send, and only when a transaction flow was passed
                // in.
                DeviceOperationSelector.INSTANCE.selectDeviceOperation()
                        .actUponShowPredefinedMessageSuccess(request, transactionFlow);
            }
        } else {

            if (listener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaWrapperError.PredefinedMessageError.MessageTypeNotProvided;
                listener.onShowPredefinedMessageFailure(error);
            }
        }

        return result;
    }

    /**
     * beepType must be non-null; its tone and duration are sent as given, and the result is only
     * returned.
     */
    public ERROR_ID playBeep(IngenicoBeepType beepType) {
        ERROR_ID result;

        ArrayList<ParamData> params = new ArrayList<>();
        // tone
        params.add(new ParamData(PARAMETER_ID.P51_REQ_TONE, beepType.getTone(), 0));
        // duration
        params.add(new ParamData(PARAMETER_ID.P51_REQ_TIME, beepType.getDuration(), 0));

        // sending beep doesn't require a listener
        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M51_BEEP, params, null);

        return result;
    }

    /**
     * A null request returns RESULT_ERROR silently. Otherwise a fixed generic confirmation form is
     * built, with one prompt line holding the request's prompt id or text and one button field per
     * map entry.
     */
    public ERROR_ID startGenericConfirmation(IngenicoGenericConfirmationRequest request) {
        if (request == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        StringBuilder messageBuffer = new StringBuilder(100);
        messageBuffer.append("24.");
        messageBuffer.append("E_GEN_CNF.K3Z");
        messageBuffer.append((char) 0x1c);
        messageBuffer.append("TPROMPTLINE1,").append(request.getPromptIdOrText());
        // Buttons follow the map's key iteration order; key "1" with prompt "Yes" becomes the
        // field "Bbtn1,Yes". An empty map yields a form with only the prompt line.
        for (String key : request.getButtonIdToPromptMap().keySet()) {
            messageBuffer.append((char) 0x1c).append(
                    String.format("Bbtn%s,%s", key, request.getButtonIdToPromptMap().get(key)));
        }

        ERROR_ID result = sendFormMessage(messageBuffer.toString());
        commerceLogger.debug("[INGENICO] showGenericConfirmation :: {}", result);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (genericConfirmationListener != null) {
                genericConfirmationListener.onGenericConfirmationStarted();
            }
        } else {
            if (genericConfirmationListener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                genericConfirmationListener.onGenericConfirmationFailure(error);
            }
        }

        return result;
    }

    /**
     * Alphanumeric entry prompt that only returns the send result, with no listener callbacks.
     * Lengths are written as two-digit strings, so 1 becomes "01" and 9 becomes "09"; values of
     * 100 or more give three digits.
     */
    private ERROR_ID startAlphaInput(String messagePromptId, String formatSpecifier,
                                     int minLength, int maxLength, String formSpecificIdEntry) {
        ArrayList<ParamData> params = new ArrayList<>();
        // PROMPT INDEX
        params.add(new ParamData(PARAMETER_ID.P27_REQ_PROMPT_INDEX, messagePromptId, 0));
        // FORMAT SPECIFIER
        params.add(new ParamData(PARAMETER_ID.P27_REQ_FORMAT_SPECIFIER, formatSpecifier, 0));
        // MIN INPUT LENGTH
        params.add(new ParamData(PARAMETER_ID.P27_REQ_MIN_INPUT_LENGTH, String.format("%02d", minLength), 0));
        // MAX INPUT LENGTH
        params.add(new ParamData(PARAMETER_ID.P27_REQ_MAX_INPUT_LENGTH, String.format("%02d", maxLength), 0));
        // DISPLAY CHAR
        params.add(new ParamData(PARAMETER_ID.P27_REQ_DISPLAY_CHAR, "0", 0));
        // set form identifier
        if (formSpecificIdEntry != null) {
            // The form identifier is optional; a null value leaves the parameter out.
            params.add(new ParamData(PARAMETER_ID.P27_REQ_FORM_SPECIFICID, formSpecificIdEntry, 0));
        }

        return RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M27_ALPHA_INPUT, params, null);
    }

    /**
     * Numeric counterpart of startAlphaInput using the P21 parameters and message. Unlike it, this
     * reports start and failure to the given listener, which may be null.
     */
    private ERROR_ID startNumericInput(IngenicoAlphaNumericInputOperationListener listener,
                                       String messagePromptId, String formatSpecifier, int minLength, int maxLength,
                                       String formSpecificIndexEntry) {
        ArrayList<ParamData> params = new ArrayList<>();
        // PROMPT INDEX
        params.add(new ParamData(PARAMETER_ID.P21_REQ_PROMPT_INDEX, messagePromptId, 0));
        // FORMAT SPECIFIER
        params.add(new ParamData(PARAMETER_ID.P21_REQ_FORMAT_SPECIFIER, formatSpecifier, 0));
        // MIN INPUT LENGTH
        params.add(new ParamData(PARAMETER_ID.P21_REQ_MIN_INPUT_LENGTH, String.format("%02d", minLength), 0));
        // MAX INPUT LENGTH
        params.add(new ParamData(PARAMETER_ID.P21_REQ_MAX_INPUT_LENGTH, String.format("%02d", maxLength), 0));
        // DISPLAY CHAR
        params.add(new ParamData(PARAMETER_ID.P21_REQ_DISPLAY_CHAR, "0", 0));
        // set form identifier
        if (formSpecificIndexEntry != null) {
            params.add(new ParamData(PARAMETER_ID.P21_REQ_FORM_SPECIFIC_INDEX, formSpecificIndexEntry, 0));
        }

        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M21_NUMERIC_INPUT, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                listener.onAlphaNumericInputStarted();
            }
        } else {
            if (listener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                listener.onAlphaNumericInputFailure(error);
            }
        }

        return result;
    }

    /**
     * @param message A string formatted in the form syntax of the RBA API, fields separated with a 0x1C character.
     * @return RESULT_SUCCESS or one of the error results.
     */
    private ERROR_ID sendFormMessage(final String message) {
        // Every form string in this class is sent with the boolean argument false.
        return RbaMessageSender.instance.sendFlagCommand(rbaWrapper, message, false);
    }

    /**
     * A null request returns RESULT_ERROR; otherwise start is signalled before any work. The
     * returned ERROR_ID reflects only the device exchange: a device status other than SUCCESS
     * still returns RESULT_SUCCESS and is reported only to the listener.
     */
    public ERROR_ID startMacValueCalculation(IngenicoMacValueCalculationRequest request,
                                             IngenicoMacValueCalculationOperationListener listener) {
        if (request == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        if (listener != null) {
            listener.onMacValueCalculationStarted();
        }

        try {
            // The calculator comes from MacCalculatorFactory; it sends through rbaWrapper and logs
            // through commerceLogger.
            MacValueCalculator macCalculator = MacCalculatorFactory.instance.getMacCalculator();
            ERROR_ID result = macCalculator.calculateMacValue(request, rbaWrapper, commerceLogger);
            commerceLogger.debug("[INGENICO] startMacValueCalculation :: {}", result);

            if (result == ERROR_ID.RESULT_SUCCESS) {
                if (listener != null) {
                    // The status is read from the last response's P80 status parameter through
                    // RbaOperationFacade, and only when a listener is present.
                    IngenicoMacValueCalculationResponseStatus status =
                            IngenicoMacValueCalculationResponseStatus.getStatusById(
                                    RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P80_RES_STATUS));

                    if (status == IngenicoMacValueCalculationResponseStatus.SUCCESS) {
                        listener.onMacValueCalculationDataAvailable(macCalculator.getResponse());
                    } else {
                        listener.onMacValueCalculationFailure(IngenicoRbaErrorMapper
                                .convertMacValueCalculationErrorToWrapperError(status));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onMacValueCalculationFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
                }
            }

            return result;
        } catch (IngenicoRbaWrapperCheckedException e) {
            if (listener != null) {
                listener.onMacValueCalculationFailure(e.getError());
            }

            return ERROR_ID.RESULT_ERROR;
        }
    }

    /**
     * A null request returns RESULT_ERROR before the start callback. After start, a present
     * listener hears exactly one success or failure.
     */
    public ERROR_ID startPinSessionKeyLoad(IngenicoPinSessionKeyLoadRequest request,
                                           IngenicoPinSessionKeyLoadOperationListener listener) {
        ERROR_ID result = null;

        if (request == null) {
            return ERROR_ID.RESULT_ERROR;
        }

        if (listener != null) {
            listener.onPinSessionKeyLoadStarted();
        }

        // A blank session key, as judged by StringUtil.isNotBlank, fails with
        // InvalidOperationParameters without sending anything.
        if (!StringUtil.isNotBlank(request.getSessionKey())) {
            if (listener != null) {
                listener.onPinSessionKeyLoadFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }

            return ERROR_ID.RESULT_ERROR;
        }

        ArrayList<ParamData> params = new ArrayList<>();
        // session key
        params.add(new ParamData(PARAMETER_ID.P03_REQ_SESSION_KEY, request.getSessionKey(), 0));
        result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M03_SET_SESSION_KEY, params, null);

        commerceLogger.debug("[INGENICO] startPinSessionKeyLoad :: {}", result);

        // RESULT_SUCCESS only means the command went through. The session-key status parameter
        // decides success, and any status other than SUCCESS is reported as LoadFailure.
        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                IngenicoPinSessionKeyLoadResponseStatus responseStatus =
                        IngenicoPinSessionKeyLoadResponseStatus.getStatusById(RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P03_RES_SESSION_KEY_STATUS));
                if (responseStatus == IngenicoPinSessionKeyLoadResponseStatus.SUCCESS) {
                    listener.onPinSessionKeyLoadSuccess();
                } else {
                    listener.onPinSessionKeyLoadFailure(IngenicoRbaWrapperError.PinSecurityError.LoadFailure);
                }
            }
        } else {
            if (listener != null) {
                listener.onPinSessionKeyLoadFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
            }
        }

        return result;
    }

    /**
     * Unattended keyless devices return RESULT_ERROR_UNSUPPORTED immediately; otherwise the entry
     * style depends on device capability and country code.
     */
    public ERROR_ID startAvsEntry(ECLAVSField avsField) {
        if (configurationHelper.isUnattendedKeylessDevice()) {
            return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }

        boolean isAlphaInputAvailable = false;
        IngenicoDeviceInformation deviceInformation = rbaWrapper.getDeviceInformationCached();
        IngenicoTerminalConfiguration configuration = configurationHelper.getServerTerminalConfiguration();
        // Alpha entry counts as unavailable when the cached device information is null or reports
        // an RBA device, unless the device is touch. Every touch device counts as alpha-capable.
        if ((deviceInformation == null || deviceInformation.isRbaDevice()) && !configurationHelper.isTouchDevice()) {
            isAlphaInputAvailable = false;
        } else {
            isAlphaInputAvailable = true;
        }

        // Resulting cases: a non-alpha terminal configured for CA returns unsupported, and an
        // alpha-capable one in CA gets alpha input. Every other case, including a null
        // configuration, gets numeric input.
        boolean isCanadianTerminal = (!isAlphaInputAvailable) && (configuration != null)
                && (configuration.getCountryCode()) == ECLCountryCode.CA;

        if (isCanadianTerminal) {
            return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
        }

        boolean isPostalCodeInput = isAlphaInputAvailable && (configuration != null)
                && (configuration.getCountryCode()) == ECLCountryCode.CA;

        if (isPostalCodeInput) {
            // Both routes use prompt "215", format "11" and length 1 to 9, differing only in alpha
            // versus numeric entry and form key; neither passes a listener.
            return startAlphaInput("215", "11", 1, 9, DisplayStringResolver.instance.getAlphaInputKey());
        } else {
            return startNumericInput(null, "215", "11", 1, 9,
                    DisplayStringResolver.instance.getNumericInputKey());
        }
    }

    /**
     * Numeric entry of exactly ten characters (min and max both 10), with prompt "214" and format
     * "7"; start and failure go to the given listener.
     */
    public ERROR_ID startPostalCodeInput(IngenicoAlphaNumericInputOperationListener alphaListener) {
        return startNumericInput(alphaListener, "214", "7", 10, 10, DisplayStringResolver.instance.getNumericInputKey());
    }

    /**
     * Pass-through to DisplayStringResolver; the mode string is the C/H/M/S letter set built in
     * startCardRead.
     */
    private String buildLocalizedText(int supportedLanguagesCount, String fromDeviceModeOfEntry, boolean languageSelectionForbidden) {
        return DisplayStringResolver.instance.getReadCardsKey(supportedLanguagesCount, fromDeviceModeOfEntry, languageSelectionForbidden);
    }

    /**
     * Puts the card reader in ready-to-start mode, using the default behavior.
     */
    public synchronized void putCardReaderInReadyToStartMode() {
        // All four variants are synchronized on this instance. Nested calls re-enter the same
        // monitor, so the whole offline-and-reset chain runs as one unit against other
        // synchronized callers.
        putCardReaderInReadyToStartMode(false);
    }

    /**
     * Puts the card reader in ready-to-start mode.
     *
     * @param forceRebootAxiumDevice true if we need to force a reboot, false will perform the default
     *                               behavior
     */
    public synchronized void putCardReaderInReadyToStartMode(boolean forceRebootAxiumDevice) {
        // populate the current status of the device
        rbaWrapper.enableRefreshStatus();
        // Supplies a listener that only logs, so a reset failure is not surfaced to the caller.
        // Refresh status is enabled once more inside the called variant.
        putCardReaderInReadyToStartMode(new IngenicoTerminalSoftResetOperationListener() {
            @Override
            public void onTerminalSoftResetStarted() {
                commerceLogger.info("IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetStarted()");
            }

            @Override
            public void onTerminalSoftResetFailure(IngenicoRbaWrapperError error) {
                commerceLogger.error("IngenicoOperation::putCardReaderInReadyToStartMode::onTerminalSoftResetFailure() {}", error);
            }
        }, forceRebootAxiumDevice);
    }

    /**
     * Use this method to clean up the state of card reader and to prepare it for performing an actual transaction.
     *
     * @param terminalSoftResetOperationListener the listener that receives the result of the soft-reset operation.
     *                                           Can be {@code null}.
     */
    public synchronized void putCardReaderInReadyToStartMode(IngenicoTerminalSoftResetOperationListener terminalSoftResetOperationListener) {
        putCardReaderInReadyToStartMode(terminalSoftResetOperationListener, false);
    }

    /**
     * Use this method to clean up the state of card reader and to prepare it for performing an actual transaction.
     *
     * @param terminalSoftResetOperationListener the listener that receives the result of the soft-reset operation.
     *                                           Can be {@code null}.
     * @param forceRebootAxiumDevice             true if we need to force a reboot, false will perform
     *                                           the default behavior
     */
    public synchronized void putCardReaderInReadyToStartMode(final IngenicoTerminalSoftResetOperationListener terminalSoftResetOperationListener,
                                                             boolean forceRebootAxiumDevice) {
        // Sequence: enable status refresh, go offline, send a LINE_ITEMS_RESET soft reset, then
        // reset encoding. setTerminalOffline calls its listener before returning, so the soft
        // reset is sent before resetEncodingOnCardReaderIfNeeded runs.
        commerceLogger.info("IngenicoOperation::putCardReaderInReadyToStartMode");
        // populate the current status of the device
        rbaWrapper.enableRefreshStatus();
        // Go offline.
        setTerminalOffline(new IngenicoSetTerminalOfflineOperationListener() {
            @Override
            public void onSetTerminalOfflineStarted() {
                // On the Android Axium path, going offline was already a CLEAR_DATA soft reset, so
                // this adds a second reset of the line-items type.
                commerceLogger.info("IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineStarted()");
                // REBOOT THE DEVICE: Wipe runtime variables as necessary
                performSoftReset(IngenicoSoftResetType.LINE_ITEMS_RESET, terminalSoftResetOperationListener);
            }

            @Override
            public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError error) {
                // A failed offline step does not stop the chain; the caller's listener then hears
                // only about the soft reset.
                commerceLogger.error("IngenicoOperation::putCardReaderInReadyToStartMode::onSetTerminalOfflineFailure() {}", error);
                // Even if going offline failed, still do a soft reset.
                performSoftReset(IngenicoSoftResetType.LINE_ITEMS_RESET, terminalSoftResetOperationListener);
            }
        }, forceRebootAxiumDevice);

        // Runs after both reset steps whatever their outcomes, since neither callback above
        // returns early.
        rbaWrapper.resetEncodingOnCardReaderIfNeeded();
    }

    /**
     * Changes one text element on the current form. The element id and data are passed as given,
     * and start or failure goes to the generic operation listener.
     */
    public ERROR_ID updateFormElement(String elementId, String elementData, IngenicoOperationListener listener) {
        ArrayList<ParamData> params = new ArrayList<>();

        // TypeS = Soft Key
        // Type T = Text Element
        params.add(new ParamData(PARAMETER_ID.P70_REQ_ELEMENT_TYPE_TO_CHANGE, "T", 0));

        params.add(new ParamData(PARAMETER_ID.P70_REQ_ID_OF_FIELD_TO_CHANGE, elementId, 0));
        params.add(new ParamData(PARAMETER_ID.P70_REQ_NEW_FIELD_DATA, elementData, 0));

        ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M70_UPDATE_FORM_ELEMENT, params, null);

        if (result == ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                listener.onOperationStarted();
            }
        } else {
            if (listener != null) {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result);
                listener.onOperationFailed(error);
            }
        }

        return result;
    }
}
