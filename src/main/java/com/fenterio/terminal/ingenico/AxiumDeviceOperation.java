/*
 * Adapts the card-reader transaction flow, configuration files and display messages to the Axium
 * device, which the class's own log messages name. Most methods are hooks that either move a
 * DefaultTransactionFlow to its next state or do nothing. Two methods build file contents in
 * memory. composeEmvCapkUpdateStream groups EMV public keys by RID and writes them as a JSON
 * document named EmvCapk.json. filterCommonDebitConfig rewrites the brand entries of the bundled
 * Arc.json line by line. The class keeps no instance state, so its methods can be called in any
 * order; only the two static loggers are shared.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.CurrencyFlagUtil;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDccLookupOutcome;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.DisplayStringResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSetTerminalOfflineOperationListener;
import com.fenterio.terminal.ingenico.transaction.CardReadErrorHandlingState;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.DisplayCustomMessageTransactionState;
import com.fenterio.terminal.ingenico.transaction.EmvInitState;
import com.fenterio.terminal.ingenico.transaction.SetAmountDisplayForCardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.PlainCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.ResourceEntry;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AxiumDeviceOperation implements DeviceOperation {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(AxiumDeviceOperation.class);
    /**
     * Wraps the SLF4J logger. filterCommonDebitConfig takes a parameter with the same name, which
     * hides this field inside that method.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, AxiumDeviceOperation.class.getName());

    @Override
    public void updateEmvInitTransactionStateBeforeStart(EmvInitState emvTransactionState, IngenicoCardSource cardSource) {
        // Only contact chip reads get the online-authorization step added before the EMV state
        // starts; swiped, contactless and other sources leave the steps unchanged.
        if (cardSource == IngenicoCardSource.CHIP_CONTACT) {
            emvTransactionState.addStep(IngenicoEmvTransactionStep.ONLINE_AUTHORIZATION_IN_PROGRESS);
        }
    }

    @Override
    public void startCardholderVerificationWithSignature(IngenicoOperation operation, IngenicoCardSource cardSource, boolean isSignatureVerificationSkipped) {

        if (cardSource == IngenicoCardSource.CHIP_CONTACT) {

            // For contact chip cards, signature capture starts after a 300 ms pause. If the sleep
            // is interrupted, the error is logged and capture still starts at once; other card
            // sources start capture with no delay.
            try {
                // Short delay before starting signature capture for chip cards
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                commerceLogger.error("Could not delay cardholder verification with signature to ARC");
            }
        }

        operation.startSignatureCapture(isSignatureVerificationSkipped);
    }

    @Override
    public InputStream createFileStreamForCommonDebitSettings(String brand02Id, String brand01Id, String brand05Id, String brand04Id, String brand07Id, CommerceLogger commerceLogger) {
        // Opens the bundled Arc.json through the configuration helper and passes it to
        // filterCommonDebitConfig. The brand arguments keep the same positional order as that
        // method's parameters: 02, 01, 05, 04, 07.
        return filterCommonDebitConfig(brand02Id, brand01Id, brand05Id, brand04Id, brand07Id, commerceLogger, IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream("Arc.json"));
    }

    @Override
    public List<ResourceEntry> composeEmvCapkUpdateStream(IngenicoKeysUpdateRequest ingenicoKeysUpdateRequest, IngenicoConfigurationHelper ingenicoConfigurationHelper, IngenicoRbaWrapperOperationListener operationListener, IngenicoRbaWrapper ingenicoRbaWrapper) {

        // Stays null when the request, helper or wrapper is null, or when there are no keys. A
        // null return therefore means either nothing to write or a validation failure; only the
        // failure also notifies the listener.
        List<ResourceEntry> emvKeys = null;

        if (ingenicoKeysUpdateRequest != null && ingenicoConfigurationHelper != null && ingenicoRbaWrapper != null) {

            List<IngenicoPublicKeyData> keysToUpdate = ingenicoKeysUpdateRequest.getKeys();
            if (keysToUpdate != null && !keysToUpdate.isEmpty()) {
                StringBuilder keysDataBuilder = new StringBuilder();

                // Groups keys by RID in a HashMap, so RID groups are written in hash iteration
                // order rather than input order. Keys inside one RID keep their input order.
                Map<String, List<IngenicoPublicKeyData>> orderedKeysToInstall = new HashMap<>();
                for (IngenicoPublicKeyData keyData : keysToUpdate) {
                    // Validation is all-or-nothing. The first key that ECLStringUtil.isNullOrEmpty
                    // rejects for its RID or index aborts the whole upload, reports
                    // WriteKeysFileFailed once, and returns null, even if earlier keys were valid.
                    if (ECLStringUtil.isNullOrEmpty(keyData.getRid(), true)
                            || ECLStringUtil.isNullOrEmpty(keyData.getCaPublicKeyIndex(), true)) {

                        commerceLogger.error("AXIUM composeEmvCapkUpdateStream: rid or getCaPublicKeyIndex not presented");
                        if (operationListener != null) {
                            operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                        }
                        return null;
                    }

                    List<IngenicoPublicKeyData> rids = orderedKeysToInstall.get(keyData.getRid());
                    // Creates the list for a RID the first time that RID appears, so every map
                    // value holds at least one key.
                    if (rids == null) {
                        rids = new ArrayList<>();
                        orderedKeysToInstall.put(keyData.getRid(), rids);
                    }
                    rids.add(keyData);
                }

                // Writes the JSON by hand: one object keyed by RID, each value an array of objects
                // with index, modulus, exponent and sha1. For example, two keys with RID R1 and
                // indexes 01 and 02 become {"R1" : [ {index 01...}, {index 02...} ]}.
                keysDataBuilder.append("{\n");
                boolean isFirstRID = true;
                for (Map.Entry<String, List<IngenicoPublicKeyData>> rid : orderedKeysToInstall.entrySet()) {

                    // Puts a comma before every RID group except the first, so the object never
                    // has a leading or trailing comma.
                    if (!isFirstRID) {
                        keysDataBuilder.append(",\n");
                    }

                    keysDataBuilder.append("  \"");
                    keysDataBuilder.append(rid.getKey());
                    keysDataBuilder.append("\" : [\n");

                    boolean isFirstKey = true;
                    for (IngenicoPublicKeyData keyData : rid.getValue()) {
                        // Uses the same first-element rule as the RID loop, so array entries are
                        // separated by commas with none after the last.
                        if (!isFirstKey) {
                            keysDataBuilder.append(",\n");
                        }

                        commerceLogger.debug("AXIUM composeEmvCapkUpdateStream: key node added [rid: " + rid.getKey() + ", index: " + keyData.getCaPublicKeyIndex() + "]");
                        keysDataBuilder.append("    {\n");
                        keysDataBuilder.append("      \"index\": \"");
                        keysDataBuilder.append(keyData.getCaPublicKeyIndex());
                        keysDataBuilder.append("\",\n");
                        keysDataBuilder.append("      \"modulus\": \"");
                        // The modulus, exponent and checksum each go through toSpacedHex, so
                        // even-length values of four or more characters are written as
                        // space-separated byte pairs.
                        keysDataBuilder.append(toSpacedHex(keyData.getCaPublicKey()));
                        keysDataBuilder.append("\",\n");
                        keysDataBuilder.append("      \"exponent\": \"");
                        keysDataBuilder.append(toSpacedHex(keyData.getExponent()));
                        keysDataBuilder.append("\",\n");
                        keysDataBuilder.append("      \"sha1\": \"");
                        keysDataBuilder.append(toSpacedHex(keyData.getCheckSum()));
                        keysDataBuilder.append("\"\n");
                        keysDataBuilder.append("    }");

                        isFirstKey = false;
                    }

                    keysDataBuilder.append("\n");
                    keysDataBuilder.append("  ]");

                    isFirstRID = false;
                }

                keysDataBuilder.append("\n");
                keysDataBuilder.append("}");

                commerceLogger.debug("EmvKey update Info: " + keysDataBuilder.toString());
                // The whole document becomes a single in-memory resource entry named EmvCapk.json,
                // returned as a one-element list.
                emvKeys = Collections.singletonList(new ResourceEntry("EmvCapk.json", new ByteArrayInputStream(keysDataBuilder.toString().getBytes())));

            }
        }

        return emvKeys;
    }

    /**
     * Splits a string into two-character groups joined by single spaces; for example, "9F0A1B"
     * becomes "9F 0A 1B". A null value, a value shorter than four characters, or an odd-length
     * value is returned unchanged, so "AB" and "ABC" stay as they are.
     */
    private String toSpacedHex(String keyComponent) {

        if (keyComponent != null
                && keyComponent.length() >= 4
                && keyComponent.length() % 2 == 0) {

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < keyComponent.length(); i += 2) {

                // A space goes before every pair except the first, so the result has no leading or
                // trailing space.
                if (builder.length() != 0) {
                    builder.append(" ");
                }
                builder.append(keyComponent.substring(i, i + 2));
            }

            keyComponent = builder.toString();
        }

        return keyComponent;
    }

    @Override
    public void cancelRetrieveCardData(ECLGeneralOperationListener listener, IngenicoRbaWrapper wrapper) {

        // Cancelling a card read on this device means setting the terminal offline. First a
        // response handler chain with an empty BaseResponseHandler is registered under the name
        // DX8000_CancelRetrieveCardData.
        final ResponseHandlerChain handler = wrapper.eventCallbackHandler.createResponseHandlerChain(null, "DX8000_CancelRetrieveCardData");
        handler.addCommand(new BaseResponseHandler() {
        });

        // Both outcomes are only logged at debug level; nothing is passed back to the caller.
        IngenicoSetTerminalOfflineOperationListener operationListener = new IngenicoSetTerminalOfflineOperationListener() {
            @Override
            public void onSetTerminalOfflineStarted() {
                commerceLogger.debug("[INGENICO] IngenicoRbaWrapper::cancelRetrieveCardData successfully set terminal offline");
            }

            @Override
            public void onSetTerminalOfflineFailure(IngenicoRbaWrapperError error) {
                commerceLogger.debug("[INGENICO] IngenicoRbaWrapper::cancelRetrieveCardData failed to set terminal offline");
            }
        };

        new IngenicoOperation(wrapper).setTerminalOffline(operationListener);
    }

    @Override
    public boolean isToUpdateCommonDebitSettingsViaFileWrite(IngenicoDeviceInformation deviceInfoDto) {
        // Always false, whatever the device information says.
        return false;
    }

    @Override
    public CardReadTransactionState createCardReadTransactionState() {
        // Returns a new CardReadErrorHandlingState on each call, so no state object is reused
        // between card reads.
        return new CardReadErrorHandlingState();
    }

    @Override
    public void uponStartTransaction(IngenicoRbaWrapper wrapper, DefaultTransactionFlow transactionFlow) {
        // On Android, a WAIT_PLEASE message state is built from the flow's current state and
        // configured with the value 1. It is made the flow's current state before it executes. On
        // other platforms the flow goes straight to the configuration check.
        if (IngenicoRbaWrapper.isPlatformAndroid()) {
            DisplayCustomMessageTransactionState customMessageTransactionState = new DisplayCustomMessageTransactionState(transactionFlow.getCurrentTransactionFlowState());
            customMessageTransactionState.configure(wrapper, transactionFlow, IngenicoPredefinedMessageType.WAIT_PLEASE, 1);
            transactionFlow.setTransactionState(customMessageTransactionState);
            customMessageTransactionState.execute();
        } else {
            transactionFlow.onStateConfigurationCheck();
        }
    }

    @Override
    public void proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(DefaultTransactionFlow transactionFlow) {
        // The card-removal wait is entered with the flag false whenever a completed EMV
        // transaction needs a card-removal check.
        transactionFlow.onStateWaitForCardRemoval(false);
    }

    @Override
    public void onCardReadRetryRequested(IngenicoCardSource cardSource, DefaultTransactionFlow transactionFlow) {

        // A contactless retry restarts from transaction-type selection. Every other card source
        // restarts from amount entry.
        if (IngenicoCardSource.isContactless(cardSource)) {
            // need to restart whole flow
            transactionFlow.onStateSetTransactionType();
        } else {
            // Will restart only from the enter amount
            transactionFlow.onStateSetTransactionAmount();
        }
    }

    @Override
    public void operateUponCardReadInTransactionFlow(Map<String, Object> cardReadResumeAttributes, IngenicoRbaWrapper rbaWrapperInstance, final DefaultTransactionFlow transactionFlow) {

        // The resume attributes are stored on the flow before the next state runs, so later states
        // can read them.
        transactionFlow.cardReadResumeAttributes = cardReadResumeAttributes;

        // Shows the authorization amount for the flow's transaction type. The listener is empty,
        // and the state is made current before execute is called.
        SetAmountDisplayForCardReadTransactionState state = new SetAmountDisplayForCardReadTransactionState();
        state.initialize(rbaWrapperInstance, transactionFlow.transactionFlowProperties.getTransactionType(), transactionFlow.getTransactionAuthAmount(), new TransactionFlowListener() {
        });
        transactionFlow.setTransactionState(state);
        state.execute();
    }

    @Override
    public void operateUponCardReadInTransactionFlowAfterLanguageChange(Map<String, Object> cardReadResumeAttributes, IngenicoRbaWrapper rbaWrapperInstance, final DefaultTransactionFlow transactionFlow) {

        transactionFlow.cardReadResumeAttributes = cardReadResumeAttributes;

        // After a language change, the flow keeps the new resume attributes and restarts from
        // transaction-type selection instead of showing the amount display.
        transactionFlow.onStateSetTransactionType();
    }

    @Override
    public void startCardReadInternal(IngenicoCardReadRequest cardReadRequest, IngenicoRbaWrapper rbaWrapperInstance, CommerceLogger logger) {
        // Manual entry hands the request straight to the wrapper. Otherwise the wrapper's
        // card-read path is not called here: a handler chain is registered and the
        // line_display_amount form element is set to a single space.
        if (cardReadRequest.isManualEntryEnabled()) {

            // flow in case customer selected MANUAL Card Entry
            rbaWrapperInstance.startCardReadInternal(cardReadRequest);

        } else {

            final ResponseHandlerChain handler = rbaWrapperInstance.eventCallbackHandler.createResponseHandlerChain(null, "DX8000_StartCardRead");
            handler.addCommand(new BaseResponseHandler() { });

            // The listener only logs whether the form-element update started or failed.
            new IngenicoOperation(rbaWrapperInstance).updateFormElement("line_display_amount", " ", new IngenicoOperationListener() {
                @Override
                public void onOperationStarted() {
                    logger.info("SetAmountDisplayForCardReadTransactionState::start started}");
                }

                @Override
                public void onOperationFailed(IngenicoRbaWrapperError error) {
                    logger.warn("SetAmountDisplayForCardReadTransactionState::start::onOperationFailed() {}", error);
                }
            });
        }
    }

    @Override
    public void operateUponEmvKeyUpdateSuccessful(IngenicoRbaWrapper rbaWrapperInstance, CommerceLogger logger) {
        // Reports the key update as UP_TO_DATE at once, with no reboot.
        logger.info("No reboot when running on Axium after EMV key update");
        rbaWrapperInstance.notifyDeviceKeyUpdateSuccess(ConfigurationState.UP_TO_DATE);
    }

    @Override
    public void rebootForUpdate(UpdateType updateType, IngenicoRbaWrapper ingenicoRbaWrapperInstance, CommerceLogger logger) {
        logger.info("No reboot when running on Axium");

        // Only FENTERIO updates refresh the device information before success is reported.
        if (updateType == UpdateType.FENTERIO) {
            // Refreshes device information before success is reported; other update types skip
            // this call.
            ingenicoRbaWrapperInstance.getDeviceInformationInternal(true, true, false);
        }

        // Success is reported for every update type, since no reboot ever happens on this path.
        ingenicoRbaWrapperInstance.handleUpdateSuccess();
    }

    @Override
    public String buildDisplayTimeForShowingPredefinedMessage(int messageDisplayTimeInSeconds) {

        if (messageDisplayTimeInSeconds > 0) {
            return (char) 0x1c + "t," + messageDisplayTimeInSeconds;
        } else {
            return "";
        }
    }

    @Override
    public void actUponShowPredefinedMessageSuccess(IngenicoShowPredefinedMessageRequest request, DefaultTransactionFlow transactionFlow) {
        // A display time in the request overrides the message type's default. For example, a
        // request with no time and a type default of 0 gives 0, so the next form response is
        // ignored; any positive time leaves the flow unchanged.
        Integer displayTime = request.getDisplayTime() != null ? request.getDisplayTime() : request.getPredefinedMessageType().getDisplayTime();
        if (displayTime.intValue() <= 0) {
            transactionFlow.ignoreNextFormResponse();
        }
    }

    @Override
    public void clearUserRuntimeVariables(IngenicoRbaWrapper ingenicoRbaWrapperInstance) {
        // nothing to do at this moment
    }

    /**
     * Filters the system contents config file to leverage common debit BRANDs on the Axium device.
     * @param brand02 The BRAND_02 to be replaced
     * @param brand01 The BRAND_01 to be replaced
     * @param brand05 The BRAND_05 to be replaced
     * @param brand04 The BRAND_04 to be replaced
     * @param brand07 The BRAND_07 to be replaced
     * @param commerceLogger The logger
     * @param inputStream The original file contents
     * @return The filtered file contents, or the original stream if filtering failed
     */
    InputStream filterCommonDebitConfig(String brand02, String brand01, String brand05, String brand04, String brand07, CommerceLogger commerceLogger, InputStream inputStream) {

        InputStream filteredStream;
        // Reads with the reader's default charset and writes every output line as UTF-8 into
        // memory. Both streams are closed when the block ends.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            // Each flag is computed once; a brand judged null or empty by ECLStringUtil is never
            // substituted and its line is copied unchanged.
            boolean brand_01_null = ECLStringUtil.isNullOrEmpty(brand01, true);
            boolean brand_02_null = ECLStringUtil.isNullOrEmpty(brand02, true);
            boolean brand_04_null = ECLStringUtil.isNullOrEmpty(brand04, true);
            boolean brand_05_null = ECLStringUtil.isNullOrEmpty(brand05, true);
            boolean brand_07_null = ECLStringUtil.isNullOrEmpty(brand07, true);

            // At most one substitution happens per line. Brands are tried in the order 01, 02, 04,
            // 05, 07, and the first matching key wins.
            while (br.ready()) {
                boolean replacedBrand = false;

                String line = br.readLine();

                String targetString = "\"brand.01\": ";
                if (!brand_01_null) {
                    replacedBrand = writeReplacedBrandEntry(line, targetString, brand01, baos);
                }

                targetString = "\"brand.02\": ";
                if (!replacedBrand && !brand_02_null) {
                    replacedBrand = writeReplacedBrandEntry(line, targetString, brand02, baos);
                }

                targetString = "\"brand.04\": ";
                if (!replacedBrand && !brand_04_null) {
                    replacedBrand = writeReplacedBrandEntry(line, targetString, brand04, baos);
                }

                targetString = "\"brand.05\": ";
                if (!replacedBrand && !brand_05_null) {
                    replacedBrand = writeReplacedBrandEntry(line, targetString, brand05, baos);
                }

                targetString = "\"brand.07\": ";
                if (!replacedBrand && !brand_07_null) {
                    replacedBrand = writeReplacedBrandEntry(line, targetString, brand07, baos);
                }

                // Lines with no matching brand key, or whose brand is empty, are copied as read.
                if (!replacedBrand) {
                    baos.write(line.getBytes(StandardCharsets.UTF_8));
                }

                // Add line separator
                baos.write("\n".getBytes(StandardCharsets.UTF_8));
            }

            filteredStream = new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception ex) {
            commerceLogger.debug("Unexpected problem while generating common debit config file: {}", ex.getMessage());
            return inputStream;
        }

        return filteredStream;
    }

    /**
     * Replaces everything after the key with the quoted value and a comma. For example, `
     * "brand.01": "OLD",` with value NEW becomes `  "brand.01": "NEW",`. The key includes the
     * space after the colon, so a line without exactly that spacing does not match and this
     * returns false.
     */
    private static boolean writeReplacedBrandEntry(String line, String targetString, String desiredValue, ByteArrayOutputStream baos) throws IOException {
        boolean replacedFlag;
        int idx = line.indexOf(targetString);
        if (idx != -1) {
            replacedFlag = true;

            String prefix = line.substring(0, idx);

            baos.write(prefix.getBytes(StandardCharsets.UTF_8));
            baos.write(targetString.getBytes(StandardCharsets.UTF_8));
            baos.write("\"".getBytes(StandardCharsets.UTF_8));
            baos.write(desiredValue.getBytes(StandardCharsets.UTF_8));
            // A trailing comma is always written, and any text after the old value is dropped.
            baos.write("\",".getBytes(StandardCharsets.UTF_8));
        } else {
            replacedFlag = false;
        }
        return replacedFlag;
    }

    @Override
    public boolean shouldHandleDebitPreferenceForCardBrand(ECLCardBrand brandName) {
        // Returns true for every card brand, including null.
        return true;
    }

    @Override
    public void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError error, DefaultTransactionFlow transactionFlow) {
        // Only complete with error when we don't get InvalidForm error
        if (error.getCode() != IngenicoRbaWrapperError.Code.InvalidForm) {
            transactionFlow.onStateSetTransactionFailure(error, false);
        }
    }

    @Override
    public void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError error, DefaultTransactionFlow transactionFlow) {
        // Only complete with error when we don't get InvalidForm error
        if (error.getCode() != IngenicoRbaWrapperError.Code.InvalidForm) {
            transactionFlow.onStateSetTransactionFailure(error, false);
        }
    }

    @Override
    public void addCurrencyFlagParametersForDccConfirmation(List<ParamData> paramData, IngenicoDccLookupOutcome dccLookupOutcome) {
        final String homeCurrencyFlag;
        final String localCurrencyFlag;

        // Looks up flags for the merchant and cardholder currencies. If either lookup returns
        // null, both codes become empty; for example, a merchant flag with no cardholder flag
        // sends "" for both, so the device never shows just one flag.
        homeCurrencyFlag = CurrencyFlagUtil.getUnicodeFlagForCurrency(dccLookupOutcome.getDccMerchantCurrency());
        localCurrencyFlag = CurrencyFlagUtil.getUnicodeFlagForCurrency(dccLookupOutcome.getDccCardholderCurrency());
        String homeFlagCode = homeCurrencyFlag == null || localCurrencyFlag == null ? "" : homeCurrencyFlag;
        String localFlagCode = homeCurrencyFlag == null || localCurrencyFlag == null ? "" : localCurrencyFlag;
        final DisplayStringResolver displayStringResolver = DisplayStringResolver.instance;

        // Parameters are added in element-id and value pairs, home currency first and local
        // second. Each value must directly follow its element id.
        paramData.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, displayStringResolver.getHomeCurrencyFlagKey(), 2));
        paramData.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, homeFlagCode, 2));
        paramData.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, displayStringResolver.getLocalCurrencyFlagKey(), 2));
        paramData.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, localFlagCode, 2));
    }

    @Override
    public void composeGratuityQuickValueSelection(StringBuilder showFormMessageBuilder, List<ECLGratuityQuickValue> quickValues, IngenicoGratuityQuickValueSelectionRequest request) {

        // At most three quick values are shown; with five values only the first three get buttons.
        // Index 0, 1 and 2 map to L_btn_low, M_btn_medium and H_btn_high.
        int numberOfQuickValuesToProcess = Math.min(3, quickValues.size());
        for (int i = 0; i < numberOfQuickValuesToProcess; i++) {
            StringBuilder quickValueMessage = new StringBuilder();
            StringBuilder percentLabel = new StringBuilder(8);
            ECLGratuityQuickValue quickValue = quickValues.get(i);
            IngenicoOperation.appendGratuityQuickValueLine(quickValueMessage, percentLabel, request.getBaseAmount(), quickValue);

            String interactionId = i == 0 ? "L_btn_low" : i == 1 ? "M_btn_medium" : "H_btn_high";

            // Each button is appended as 0x1C, "T", the interaction id, a comma, and the text
            // built by appendGratuityQuickValueLine from the base amount.
            showFormMessageBuilder.append((char) 0x1C);
            showFormMessageBuilder.append("T");
            showFormMessageBuilder.append(interactionId).append(",").append(quickValueMessage);
        }
    }

    @Override
    public CurrencyFormatter getDccAmountFormatter() {
        // Returns a new PlainCurrencyFormatter on each call.
        return new PlainCurrencyFormatter();
    }

    @Override
    public void completeAuthResponseHandling(TransactionFlowAuthResponseListener listener, IngenicoAuthorizationResponse response) {
        // no special behavior needed on the Axium
    }

    @Override
    public String createLanguageSelectionMessage(IngenicoChangeLanguageRequest languageRequest) {
        // The result depends only on the resolver's key; for example, key K gives "24.K", whatever
        // the request holds.
        return "24." +  DisplayStringResolver.instance.getLanguageSelectionKey();
    }

    @Override
    public void deployBmsFile(IngenicoRbaWrapper rbaWrapper, String fileName, InputStream inputStream, IngenicoDeployListener deployListener, BmsInterface bmsInterface) {
        // no need to deploy file to ARC

        commerceLogger.debug("Axium Device: no need to deploy file to ARC");

        // Nothing is sent to the device. The wrapper is marked up to date and the listener is told
        // the deployment finished successfully.
        rbaWrapper.markUpToDate();
        deployListener.finishedSuccessfully();
    }

    @Override
    public boolean supportsSignatureCaptureForNonRbaDevice() {
        return true;
    }

    @Override
    public void composeCustomShowFormMessageForPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest paymentTypeSelectionRequest, StringBuilder showFormMessageBuilder) {
        // no special messages needs to be composed for Axium
    }

    @Override
    public void goToNextStateAfterCheckingUsCommonDebit(ConfigurationCheckerFlow configurationCheckerFlow, DefaultTransactionFlow transactionFlow) {
        // After the US common debit check, the checker flow is cancelled and the transaction flow
        // is not advanced by this method.
        configurationCheckerFlow.cancel();
    }

    @Override
    public void setUserRuntimeVariableCardReadTotalAmount(IngenicoRbaWrapper ingenicoRbaWrapper, String formattedAmount) {
        // nothing needs to be done on Axium
    }

    @Override
    public void operateUponAdditionalPromptCancel(DefaultTransactionFlow transactionFlow) {
        // Cancelling an additional prompt shows the TXN_CANCELLED message on the card reader.
        transactionFlow.displayCustomizedMessageOnCardReader(IngenicoPredefinedMessageType.TXN_CANCELLED);
    }

}
