/*
 * Implements the device-operation hooks that the transaction flow calls. Most hooks move the flow
 * to its next state, do nothing, or report that a feature is unsupported. The class also builds
 * RBA display messages whose fields are separated by the 0x1C character. It produces EMV CAPK
 * update files by loading the bundled EMVCONTACT.XML and EMVCLESS.XML, replacing their key nodes,
 * and, for contactless, optionally raising pinless-debit CVM limits. On every failure in the key
 * path the wrapper's configuration state is reset and null is returned. The class keeps no
 * per-instance state, and its loggers are static.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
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
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.DisplayStringResolver;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.RbaMessageSender;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.EmvInitState;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.DollarOnlyCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.EmvXmlUtil;
import com.fenterio.terminal.ingenico.util.IngenicoDefines;
import com.fenterio.terminal.ingenico.util.MajorCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.ResourceEntry;
import com.fenterio.terminal.ingenico.util.XmlDocumentParser;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Default device operations, used for all Ingenico devices that are not Axium devices.
 */
public class IngenicoDeviceOperation implements DeviceOperation {

   private final static Logger slf4jLogger = LoggerFactory.getLogger(IngenicoDeviceOperation.class);
   /**
    * Static logger shared by this class; some methods also receive a separate logger argument for
    * their own messages.
    */
   private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, IngenicoDeviceOperation.class.getName());

   /**
    * Card-data retrieval cannot be cancelled here: the listener is told at once that the operation
    * failed with an unsupported-feature error, and the wrapper is not used.
    */
   @Override
   public void cancelRetrieveCardData(ECLGeneralOperationListener listener, IngenicoRbaWrapper ingenicoRbaWrapper) {
      listener.completed(false, null, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
   }

   @Override
   public void operateUponAdditionalPromptCancel(DefaultTransactionFlow transactionFlow) {
      // default no-op
   }

   /**
    * Starting a transaction goes straight to the configuration-check state.
    */
   @Override
   public void uponStartTransaction(IngenicoRbaWrapper wrapper, DefaultTransactionFlow transactionFlow) {
      transactionFlow.onStateConfigurationCheck();
   }

   /**
    * An account-type selection failure and a payment-type selection failure both end the
    * transaction through the same failure state, with the flag set to false.
    */
   @Override
   public void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError error, DefaultTransactionFlow transactionFlow) {
      transactionFlow.onStateSetTransactionFailure(error, false);
   }

   @Override
   public void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError error, DefaultTransactionFlow transactionFlow) {
      transactionFlow.onStateSetTransactionFailure(error, false);
   }

   @Override
   public void operateUponCardReadInTransactionFlow(Map<String, Object> cardData, IngenicoRbaWrapper ingenicoRbaWrapper, DefaultTransactionFlow transactionFlow) {
      transactionFlow.onStateCardRead(cardData);
   }

   /**
    * A language change does not alter the path; because this routes through the plain handler, an
    * override of that handler also covers this case.
    */
   @Override
   public void operateUponCardReadInTransactionFlowAfterLanguageChange(Map<String, Object> cardData, IngenicoRbaWrapper ingenicoRbaWrapper, DefaultTransactionFlow transactionFlow) {
      operateUponCardReadInTransactionFlow(cardData, ingenicoRbaWrapper, transactionFlow);
   }

   /**
    * A retry restarts from the amount-setting state rather than reading the card source again
    * directly.
    */
   @Override
   public void onCardReadRetryRequested(IngenicoCardSource cardSource, DefaultTransactionFlow transactionFlow) {
      transactionFlow.onStateSetTransactionAmount();
   }

   /**
    * The response itself is not inspected; the listener is simply moved to its finished state.
    */
   @Override
   public void completeAuthResponseHandling(TransactionFlowAuthResponseListener authResponseListener, IngenicoAuthorizationResponse authResponse) {
      authResponseListener.onStateFinished();
   }

   /**
    * The online-authorization step is added whatever the card source is.
    */
   @Override
   public void updateEmvInitTransactionStateBeforeStart(EmvInitState emvInitState, IngenicoCardSource cardSource) {
      emvInitState.addStep(IngenicoEmvTransactionStep.ONLINE_AUTHORIZATION_IN_PROGRESS);
   }

   /**
    * Builds the contact file first and the contactless file second, and returns them in that
    * order. If either build fails, null is returned and no partial list is returned; the builders
    * reset the wrapper's configuration state on their failure paths. A null request, helper or
    * wrapper returns null without any notification. The listener may be null.
    */
   @Override
   public List<ResourceEntry> composeEmvCapkUpdateStream(IngenicoKeysUpdateRequest updateKeysRequest,
                                                         IngenicoConfigurationHelper configurationHelper,
                                                         IngenicoRbaWrapperOperationListener listener,
                                                         IngenicoRbaWrapper ingenicoRbaWrapper) {

      if (updateKeysRequest == null || configurationHelper == null || ingenicoRbaWrapper == null) {
         return null;
      }

      ResourceEntry emvCapkUpdateStreamForContact = buildContactCapkStream(updateKeysRequest, configurationHelper, listener, ingenicoRbaWrapper);
      if (emvCapkUpdateStreamForContact == null) {
         return null;
      }

      ResourceEntry emvCapkUpdateStreamForContactless = buildContactlessCapkStream(updateKeysRequest, configurationHelper, listener, ingenicoRbaWrapper);
      if (emvCapkUpdateStreamForContactless == null) {
         return null;
      }

      List<ResourceEntry> entries = new ArrayList<>();
      entries.add(emvCapkUpdateStreamForContact);
      entries.add(emvCapkUpdateStreamForContactless);
      return entries;
   }

   @Override
   public void actUponShowPredefinedMessageSuccess(IngenicoShowPredefinedMessageRequest request, DefaultTransactionFlow transactionFlow) {
      // default no-op
   }

   @Override
   public String createLanguageSelectionMessage(IngenicoChangeLanguageRequest request) {
      // A null request allows both languages.
      boolean isEnglishAllowed = request == null || request.isLanguageSupported(ECLLanguageCode.ENGLISH);
      boolean isFrenchAllowed = request == null || request.isLanguageSupported(ECLLanguageCode.FRENCH);

      // S shows a button and H hides it, and button 2 is always hidden. For an English-only
      // request the result is 24. plus the language-selection key, then Bbtn1,S, Bbtn2,H and
      // Bbtn3,H, each field preceded by 0x1C.
      return new StringBuilder()
             .append("24.")
             .append(DisplayStringResolver.instance.getLanguageSelectionKey())
             .append('\u001c')
             .append(isEnglishAllowed ? "Bbtn1,S" : "Bbtn1,H")
             .append('\u001c')
             .append("Bbtn2,H")
             .append('\u001c')
             .append(isFrenchAllowed ? "Bbtn3,S" : "Bbtn3,H")
             .toString();
   }

   /**
    * Returns the display-time field with its leading 0x1C separator; -1 is sent as 0 and any other
    * value is sent as given, so 3000 yields the separator followed by t,3000.
    */
   @Override
   public String buildDisplayTimeForShowingPredefinedMessage(int durationInMilliseconds) {
      return new StringBuilder()
              .append("\u001ct,")
              .append(durationInMilliseconds == -1 ? "0" : durationInMilliseconds)
              .toString();
   }

   /**
    * American Express and CUP are excluded from debit-preference handling; every other brand, null
    * included, returns true.
    */
   @Override
   public boolean shouldHandleDebitPreferenceForCardBrand(ECLCardBrand cardBrand) {
      return cardBrand != ECLCardBrand.AMERICAN_EXPRESS &&
             cardBrand != ECLCardBrand.CUP;
   }

   /**
    * Writes an EMV.BRAND section with brand.01, brand.02 and brand.05 lines in that order, each
    * only when its value is non-null, so all-null input yields just the section header.
    */
   @Override
   public InputStream createFileStreamForCommonDebitSettings(String brandSettings02, String brandSettings01, String brandSettings05, String defaultBrandSettings01, String defaultBrandSettings02, CommerceLogger logger) {
      final StringBuilder inputStreamStringBuilder = new StringBuilder();

      inputStreamStringBuilder.append("[EMV.BRAND]\n");
      if (brandSettings01 != null) {
         inputStreamStringBuilder.append("brand.01=").append(brandSettings01).append("\n");
      }
      if (brandSettings02 != null) {
         inputStreamStringBuilder.append("brand.02=").append(brandSettings02).append("\n");
      }
      if (brandSettings05 != null) {
         inputStreamStringBuilder.append("brand.05=").append(brandSettings05).append("\n");
      }
      return new ByteArrayInputStream(inputStreamStringBuilder.toString().getBytes(StandardCharsets.UTF_8));
   }

   /**
    * Deploys under the base name that the BMS interface derives from the filename, going through
    * the configuration helper singleton.
    */
   @Override
   public void deployBmsFile(IngenicoRbaWrapper ingenicoRbaWrapper, String filename, InputStream inputStream, IngenicoDeployListener listener, BmsInterface bmsInterface) {
      commerceLogger.debug("Deploying - file {}", filename);
      String baseFilename = bmsInterface.getBaseFilename(filename);
      IngenicoConfigurationHelper.getInstance().deployInputStream(baseFilename, inputStream, "8", listener);
   }

   /**
    * True only for a UPP device running exactly this one application version; unlike the DCC
    * formatter check, any other version, newer ones included, returns false.
    */
   @Override
   public boolean isToUpdateCommonDebitSettingsViaFileWrite(IngenicoDeviceInformation deviceInformation) {
      return deviceInformation.isUppDevice() &&
             "7.82.01-0053".equals(deviceInformation.getAppVersion());
   }

   /**
    * Ends configuration checking by cancelling the checker flow; nothing further is started from
    * here.
    */
   @Override
   public void goToNextStateAfterCheckingUsCommonDebit(ConfigurationCheckerFlow configurationCheckerFlow,
                                                       DefaultTransactionFlow transactionFlow) {
      configurationCheckerFlow.cancel();
   }

   @Override
   public CardReadTransactionState createCardReadTransactionState() {
      return new CardReadTransactionState();
   }

   @Override
   public void startCardReadInternal(IngenicoCardReadRequest cardReadRequest, IngenicoRbaWrapper ingenicoRbaWrapper, CommerceLogger logger) {
      ingenicoRbaWrapper.startCardReadInternal(cardReadRequest);
   }

   /**
    * Signature capture is reported as supported only when the configuration helper identifies a
    * touch UPP device.
    */
   @Override
   public boolean supportsSignatureCaptureForNonRbaDevice() {
      return IngenicoConfigurationHelper.getInstance().isTouchUppDevice();
   }

   @Override
   public void startCardholderVerificationWithSignature(IngenicoOperation operation, IngenicoCardSource cardSource, boolean withSignature) {
      operation.startSignatureCapture(withSignature);
   }

   /**
    * Builds the label from the device's Total string, falling back to Total:, followed by the
    * formatted amount, e.g. Total: 12.50. The label is stored in user runtime variable 25.
    */
   @Override
   public void setUserRuntimeVariableCardReadTotalAmount(IngenicoRbaWrapper ingenicoRbaWrapper, String totalAmountDisplay) {
      String amountRuntime = String.format(ingenicoRbaWrapper.retrieveString("Total", "Total:") + " %s", totalAmountDisplay);
      IngenicoTerminalVariables.setVariable(ingenicoRbaWrapper, IngenicoTerminalVariables.IngenicoVariableId.USER_RUNTIME_25, amountRuntime);
   }

   /**
    * Overwrites the runtime variable that the card-read total uses with a single space.
    */
   @Override
   public void clearUserRuntimeVariables(IngenicoRbaWrapper ingenicoRbaWrapper) {
      commerceLogger.debug("clearing user runtime variable");
      IngenicoTerminalVariables.setVariable(ingenicoRbaWrapper, IngenicoTerminalVariables.IngenicoVariableId.USER_RUNTIME_25, " ");
   }

   /**
    * Sends the pending-reboot notification first, then reboots the device.
    */
   @Override
   public void operateUponEmvKeyUpdateSuccessful(IngenicoRbaWrapper ingenicoRbaWrapper, CommerceLogger logger) {
      ingenicoRbaWrapper.notifyDeviceUpdateRebootAfterEmvKeysUpdate();
      ingenicoRbaWrapper.rebootDevice();
   }

   @Override
   public void addCurrencyFlagParametersForDccConfirmation(List<ParamData> list, IngenicoDccLookupOutcome ingenicoDccLookupOutcome) {
      // default no operation
   }

   /**
    * The default path moves directly to the EMV transaction-complete state and takes no extra
    * card-removal step.
    */
   @Override
   public void proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(DefaultTransactionFlow transactionFlow) {
      transactionFlow.startEmvTransactionCompleteTransactionState();
   }

   /**
    * Appends TPROMPT6 with the value 6, then one shown button per allowed payment type, named by
    * its lowercased id; an id of CREDIT gives Bbtncredit,S. Each field is preceded by the 0x1C
    * separator.
    */
   @Override
   public void composeCustomShowFormMessageForPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest paymentTypeSelectionRequest, StringBuilder message) {
      message.append('\u001c');
      message.append(String.format("TPROMPT6,%s", "6"));

      for (IngenicoPaymentType paymentType : paymentTypeSelectionRequest.getAllowedPaymentTypes()) {
         message.append('\u001c');
         message.append(String.format("Bbtn%s,S", paymentType.getId().toLowerCase()));
      }
   }

   /**
    * With no device information yet, the dollar-only formatter is returned.
    */
   @Override
   public CurrencyFormatter getDccAmountFormatter() {
      IngenicoDeviceInformation ingenicoDeviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
      if (ingenicoDeviceInformation == null) {
         return new DollarOnlyCurrencyFormatter();
      }

      // The version test compares strings character by character, not numerically: 7.82.01-0054
      // qualifies and 7.82.00-9999 does not. A null or empty version falls back to the dollar-only
      // formatter.
      return ingenicoDeviceInformation.isUppDevice() && !ECLStringUtil.isNullOrEmpty(ingenicoDeviceInformation.getAppVersion(), true) && ingenicoDeviceInformation.getAppVersion().compareTo("7.82.01-0053") >= 0
             ? new MajorCurrencyFormatter()
             : new DollarOnlyCurrencyFormatter();
   }

   /**
    * Always emits three quick-value slots, then the custom-entry and language buttons. The two
    * builders are reused across slots and emptied after each one.
    */
   @Override
   public void composeGratuityQuickValueSelection(StringBuilder message,
                                                 List<ECLGratuityQuickValue> quickValues,
                                                 IngenicoGratuityQuickValueSelectionRequest request) {
      int quickValuesCount = quickValues.size();
      int QUICK_VALUE_COUNT = 3;
      // The language button is shown only when more than one language is supported.
      boolean shouldDisplayLanguageSelection = IngenicoConfigurationHelper.getInstance().getSupportedLanguagesCount() > 1;
      StringBuilder quickValuesDescription = new StringBuilder(32);
      StringBuilder quickValuesLabel = new StringBuilder(8);
      ECLGratuityQuickValue quickValue;
      boolean quickValueVisible;

      for (int index = 0; index < QUICK_VALUE_COUNT; index++) {
         // Slots beyond the supplied values get a single-space description and label and a hidden
         // button; with two values, slot 3 gets TQUICKVALUEDESC3 with a space and Bbtn3,H. Values
         // past the third are ignored.
         if (index < quickValuesCount) {
            quickValue = quickValues.get(index);
            IngenicoOperation.appendGratuityQuickValueLine(quickValuesDescription, quickValuesLabel, request.getBaseAmount(), quickValue);
            quickValueVisible = true;
         } else {
            quickValuesDescription.append(" ");
            quickValuesLabel.append(" ");
            quickValueVisible = false;
         }
         // Each slot writes its description field, then the button's visibility, then the button's
         // label under the same button name.
         message.append('\u001c').append("QUICKVALUEDESC").append(index + 1)
                .append('\u001c').append("TQUICKVALUEDESC").append(index + 1).append(",").append(quickValuesDescription);
         // Clearing here keeps one slot's text from carrying into the next slot.
         quickValuesDescription.delete(0, quickValuesDescription.length());

         message.append('\u001c').append("Bbtn").append(index + 1).append(",").append(quickValueVisible ? "S" : "H");
         message.append('\u001c').append("Bbtn").append(index + 1).append(",").append(quickValuesLabel);
         quickValuesLabel.delete(0, quickValuesLabel.length());
      }

      // Button 4 is shown when custom entry is allowed; otherwise no field for it is written at
      // all.
      if (request.isCustomEntryAllowed()) {
         message.append('\u001c').append("Bbtn").append(4).append(",S");
      }

      message.append('\u001c').append(shouldDisplayLanguageSelection ? "Bbtn" + 'A' + ",S" : "Bbtn" + 'A' + ",H");
   }

   @Override
   public void rebootForUpdate(UpdateType updateType, IngenicoRbaWrapper wrapper, CommerceLogger logger) {
      // The reboot flag is raised before the message is sent. If sending fails, the flag is
      // lowered again and the configuration update is marked as failed.
      wrapper.setRebootInProgress(true);

      if (RbaMessageSender.instance.sendMessage(wrapper, MESSAGE_ID.M97_REBOOT, null, null) ==
          ERROR_ID.RESULT_SUCCESS) {
         wrapper.prepareForReboot();
      } else {
         logger.error("Failed to send reboot to device after update");
         wrapper.setRebootInProgress(false);
         wrapper.failConfigurationUpdate();
      }
   }

   /**
    * Contact keys live under the 0x1100 root; no secondary tag is set, so each key node gets a
    * numbered tag.
    */
   private ResourceEntry buildContactCapkStream(IngenicoKeysUpdateRequest updateKeysRequest,
                                                IngenicoConfigurationHelper configurationHelper,
                                                IngenicoRbaWrapperOperationListener listener,
                                                IngenicoRbaWrapper ingenicoRbaWrapper) {

      KeyNodeBuilder contactKeyNodeBuilder = new KeyNodeBuilder()
              .withRootTag("0x1100")
              .withRidTag("0x9F8123")
              .withExponentTag("0x9F8122")
              .withModuleTag("0x9F8121")
              .withLogPrefix("composeEmvCapkUpdateStreamForContact: ");

      return buildCapkStream(updateKeysRequest, listener, ingenicoRbaWrapper, "EMVCONTACT.XML", contactKeyNodeBuilder);

   }

   private ResourceEntry buildContactlessCapkStream(IngenicoKeysUpdateRequest updateKeysRequest,
                                                    IngenicoConfigurationHelper configurationHelper,
                                                    IngenicoRbaWrapperOperationListener listener,
                                                    IngenicoRbaWrapper ingenicoRbaWrapper) {

      // Contactless keys use the 0xBF918801 root, and every key node takes the fixed 0x1000 tag
      // instead of a numbered one.
      KeyNodeBuilder contactlessKeyNodeBuilder = new KeyNodeBuilder()
              .withRootTag("0xBF918801")
              .withSecondaryTag("0x1000")
              .withRidTag("0x9F918704")
              .withExponentTag("0x9F918703")
              .withModuleTag("0x9F918702")
              .withLogPrefix("composeEmvCapkUpdateStreamForContactless: ");

      // A failed build returns null at once; the builder has already reset the configuration
      // state.
      ResourceEntry contactResource = buildCapkStream(updateKeysRequest, listener, ingenicoRbaWrapper, "EMVCLESS.XML", contactlessKeyNodeBuilder);
      if (contactResource == null) {
         return null;
      }

      // Pinless-debit CVM limits are applied only when the server terminal configuration exists
      // and enables pinless debit; otherwise the key file is returned as built.
      IngenicoTerminalConfiguration tc = configurationHelper.getServerTerminalConfiguration();
      if (tc != null) {
         ECLPinlessDebitPreference pld = tc.getPinlessDebitPreference();

         if (pld != null && pld.isPinlessDebitEnabled()) {
            byte[] keyFileBytes;
            try {
               // The stream is copied into bytes so the same content can feed the CVM-limit pass
               // and, if that pass returns null, a fresh unmodified stream.
               keyFileBytes = readStreamBytes(contactResource.stream);
            } catch (IOException e) {
               commerceLogger.error("composeEmvCapkUpdateStreamForContactless: unexpected problem during key update: {}", e);
               if (listener != null) {
                  listener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
               }
               ingenicoRbaWrapper.resetConfigurationState();
               return null;
            }
            // The true flag makes the CVM-limit method edit the stream given here instead of
            // fetching the file from the reader.
            InputStream pinlessDebitStream = createFileStreamForPinlessDebitCvmLimits("EMVCLESS.XML", new ByteArrayInputStream(keyFileBytes), pld, true, listener);
            if (pinlessDebitStream != null) {
               return new ResourceEntry(contactResource.name, pinlessDebitStream);
            }
            return new ResourceEntry(contactResource.name, new ByteArrayInputStream(keyFileBytes));
         }
      }

      return contactResource;
   }

   /**
    * Reads to the end of the stream in 4096-byte chunks; it does not close the stream.
    */
   private static byte[] readStreamBytes(InputStream stream) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read;
      while ((read = stream.read(buffer)) != -1) {
         out.write(buffer, 0, read);
      }
      return out.toByteArray();
   }

   private ResourceEntry buildCapkStream(IngenicoKeysUpdateRequest updateKeysRequest,
                                         IngenicoRbaWrapperOperationListener listener,
                                         IngenicoRbaWrapper ingenicoRbaWrapper,
                                         String emvFilename,
                                         KeyNodeBuilder keyNodeBuilder) {

      // The bundled XML is opened from the card-reader bundle, and the try-with-resources block
      // closes it on every path.
      try (InputStream emvXmlStream = IngenicoConfigurationHelper.getInstance().getCardReaderBundleFileInputStream(emvFilename)) {
         Document document = XmlDocumentParser.parseXml(emvFilename,
                                                        emvXmlStream,
                                                        listener,
                                                        commerceLogger);
         // A parse failure resets the configuration state and returns null; the listener was
         // handed to the parser.
         if (document == null) {
            ingenicoRbaWrapper.resetConfigurationState();
            return null;
         }

         // The root node is created if absent and then emptied, so the request's keys replace the
         // file's keys rather than being added to them.
         Node parentNode = EmvXmlUtil.getOrCreateNode(document, keyNodeBuilder.getRootTag(), true);
         EmvXmlUtil.clearChildNodes(parentNode);

         String specificKeyTag = keyNodeBuilder.getSecondaryTag();
         // Pre-increment means the first key gets 0x1101 and the second gets 0x1102.
         int startingIndex = 0x1100; // key tags are numbered upward from here when no fixed tag is set

         for (IngenicoPublicKeyData publicKey : updateKeysRequest.getKeys()) {
            // One key with a null or empty RID or index aborts the whole file; keys appended
            // before it are discarded along with the document.
            if (!isPublicKeyDataValid(publicKey, listener, ingenicoRbaWrapper)) {
               return null;
            }

            commerceLogger.debug(keyNodeBuilder.getLogPrefix() + "key node added [rid: " + publicKey.getRid() + ", index: " + publicKey.getCaPublicKeyIndex() + "]");

            Node keyNode = EmvXmlUtil.createPublicKeyNode(
               document,
               ECLStringUtil.isNullOrEmpty(specificKeyTag, false) ? "0x" + Integer.toHexString(++startingIndex) : specificKeyTag,
               keyNodeBuilder.getRidTag(),
               keyNodeBuilder.getExponentTag(),
               keyNodeBuilder.getModuleTag(),
               publicKey
            );
            parentNode.appendChild(keyNode);
         }

         // The edited document is serialized back into a stream under the same file name.
         return new ResourceEntry(emvFilename, IngenicoRbaWrapper.transformDocumentToInputStream(document));

      } catch (Exception e) {
         commerceLogger.error(keyNodeBuilder.getLogPrefix() + "unexpected problem during key update: {}", e);
         if (listener != null) {
            listener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
         }
         ingenicoRbaWrapper.resetConfigurationState();
      }
      return null;
   }

   /**
    * Raises the CVM limits of common debit AIDs to the pinless-debit thresholds. When
    * isNeedToCloseStream is true, the given stream is edited; when it is false, the file is
    * fetched from /HOST/ on the reader and the given stream is ignored. A null or empty filename
    * or a null preference returns the given stream unchanged in the first mode and null in the
    * second.
    */
   public InputStream createFileStreamForPinlessDebitCvmLimits(String filename, InputStream inputStream, ECLPinlessDebitPreference pinlessDebitPreference, final boolean isNeedToCloseStream, IngenicoRbaWrapperOperationListener listener) {
      if (ECLStringUtil.isNullOrEmpty(filename, true) || pinlessDebitPreference == null) {
         return isNeedToCloseStream ? inputStream : null;
      }

      try {
         if (!isNeedToCloseStream) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ERROR_ID retrieveResult = RbaOperationFacade.instance.retrieveFileFromCardReader("/HOST/" + filename, baos);
            if (ERROR_ID.RESULT_SUCCESS != retrieveResult) {
               commerceLogger.error("createFileStreamForPinlessDebitCvmLimits: Could not get " + filename + " from device. ERROR_ID: " + retrieveResult); //NON-NLS
               return null;
            }
            inputStream = new ByteArrayInputStream(baos.toByteArray());
         }

         Document document = XmlDocumentParser.parseXml(filename,
                                                        inputStream,
                                                        listener,
                                                        commerceLogger);
         if (document != null) {
            // Brands with no threshold are skipped. A limit is only ever raised, never lowered,
            // and an AID absent from the file is left alone.
            for (IngenicoDefines.CommonDebitAid commonDebitAid : IngenicoDefines.commonDebitAids) {
               ECLCardBrand cardBrand = commonDebitAid.getCardBrand();
               if (pinlessDebitPreference.getPinlessDebitThresholdAmount(cardBrand) == null) {
                  continue;
               }

               final long amount = pinlessDebitPreference.getPinlessDebitThresholdAmount(cardBrand).getAmount();
               // The threshold is written as twelve zero-padded digits in spaced pairs; a
               // threshold of 5000 becomes 00 00 00 00 50 00 with surrounding spaces.
               String limitHexString = DeviceOperationSelector.formatPaddedDigits(amount, 12);

               final Node node = EmvXmlUtil.findNodeByRid(document, commonDebitAid.getAid());
               if (node != null) {
                  final long currentCvmLimit = EmvXmlUtil.parseNodeAsLong(node);
                  // An equal or higher existing limit is kept; e.g. a current limit of 10000 with
                  // a threshold of 5000 stays 10000.
                  if (amount > currentCvmLimit) {
                     node.setTextContent(limitHexString);
                     commerceLogger.debug("CVM limit (PINless Debit Threshold) updated {}-{} from {} to {}",
                                          cardBrand, commonDebitAid.getAidPlain(), String.valueOf(currentCvmLimit), String.valueOf(amount));
                  } else {
                     commerceLogger.debug("CVM limit (PINless Debit Threshold) for {}-{} is {} not updated to {}",
                                          cardBrand, commonDebitAid.getAidPlain(), String.valueOf(currentCvmLimit), String.valueOf(amount));
                  }
               } else {
                  commerceLogger.debug("CVM limit (PINless Debit Threshold) for {}-{} not updated.", cardBrand, commonDebitAid.getAidPlain());
               }
            }

            return IngenicoRbaWrapper.transformDocumentToInputStream(document);
         }
      } catch (Exception e) {
         // Errors are only logged at debug level and the method returns null, which the
         // contactless builder treats as a reason to keep the unmodified key file.
         commerceLogger.debug("Unexpected problem while generating emv contactless pinless debit config file: {}", e.getMessage());
         //swallow exception and return null
      }
      return null;
   }

   /**
    * A key needs a non-empty RID and CA public key index. Otherwise the listener, when present, is
    * told the write failed, and the configuration state is reset.
    */
   private boolean isPublicKeyDataValid(IngenicoPublicKeyData publicKey,
                                        IngenicoRbaWrapperOperationListener listener,
                                        IngenicoRbaWrapper ingenicoRbaWrapper) {
      if (ECLStringUtil.isNullOrEmpty(publicKey.getRid(), true) || ECLStringUtil.isNullOrEmpty(publicKey.getCaPublicKeyIndex(), true)) {
         commerceLogger.info("rid or caPublicKeyIndex not presented in key object");
         if (listener != null) {
            listener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
         }
         ingenicoRbaWrapper.resetConfigurationState();
         return false;
      }
      return true;
   }

   /**
    * Carries the XML tag names for one key file; a null secondary tag tells the builder to number
    * the key tags instead of using a fixed one.
    */
   private static class KeyNodeBuilder {
      private String rootTag;
      private String secondaryTag;
      private String ridTag;
      private String exponentTag;
      private String moduleTag;
      private String logPrefix;

      KeyNodeBuilder() {}

      public KeyNodeBuilder withRootTag(String rootTag) {
         this.rootTag = rootTag;
         return this;
      }

      public String getRootTag() {
         return rootTag;
      }

      public KeyNodeBuilder withSecondaryTag(String secondaryTag) {
         this.secondaryTag = secondaryTag;
         return this;
      }

      public String getSecondaryTag() {
         return secondaryTag;
      }

      public KeyNodeBuilder withRidTag(String ridTag) {
         this.ridTag = ridTag;
         return this;
      }

      public String getRidTag() {
         return ridTag;
      }

      public KeyNodeBuilder withExponentTag(String exponentTag) {
         this.exponentTag = exponentTag;
         return this;
      }

      public String getExponentTag() {
         return exponentTag;
      }

      public KeyNodeBuilder withModuleTag(String moduleTag) {
         this.moduleTag = moduleTag;
         return this;
      }

      public String getModuleTag() {
         return moduleTag;
      }

      public KeyNodeBuilder withLogPrefix(String logPrefix) {
         this.logPrefix = logPrefix;
         return this;
      }

      public String getLogPrefix() {
         return logPrefix;
      }
   }
}
