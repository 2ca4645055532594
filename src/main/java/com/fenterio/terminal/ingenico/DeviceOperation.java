package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.datatype.ECLCardBrand;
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
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.ConfigurationCheckerFlow;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.EmvInitState;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;
import com.fenterio.terminal.ingenico.util.CurrencyFormatter;
import com.fenterio.terminal.ingenico.util.ResourceEntry;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Runs individual tasks, needed to execute operations
 */
public interface DeviceOperation {

    /**
     * Called when a card read is to be retried; cardSource is the source of that read.
     */
    void onCardReadRetryRequested(IngenicoCardSource cardSource, DefaultTransactionFlow transactionFlow);

    /**
     * Continues the transaction flow after a card read; params holds the read's values keyed by
     * name.
     */
    void operateUponCardReadInTransactionFlow(final Map<String, Object> params,
            final IngenicoRbaWrapper ingenicoRbaWrapper, final DefaultTransactionFlow defaultTransactionFlow);

    /**
     * Same step as the handler above, for the read that follows a cardholder language change.
     */
    void operateUponCardReadInTransactionFlowAfterLanguageChange(Map<String, Object> params,
            IngenicoRbaWrapper ingenicoRbaWrapper, DefaultTransactionFlow transactionFlow);

    /**
     * Executes the deployment of a file stream
     * @param ingenicoRbaWrapper The affected wrapper
     * @param fileName the name of the file under which it should be saved on the wrapper
     * @param inputStream the stream to deploy
     * @param ingenicoDeployListener the ingenico deploy listener to be called when deployment events happen
     */
    void deployBmsFile(final IngenicoRbaWrapper ingenicoRbaWrapper, final String fileName,
            final InputStream inputStream, final IngenicoDeployListener ingenicoDeployListener, BmsInterface bmsInterface);

    /**
     * Starts the card read described by the request on the given wrapper and logs through the
     * supplied logger.
     */
    void startCardReadInternal(IngenicoCardReadRequest ingenicoCardReadRequest,
            IngenicoRbaWrapper ingenicoRbaWrapper, CommerceLogger logger);

    /**
     * Called once an EMV key update has succeeded on the wrapper.
     */
    void operateUponEmvKeyUpdateSuccessful(IngenicoRbaWrapper ingenicoRbaWrapper, CommerceLogger logger);

    /**
     * Generates the entries to be used for updating emv CAPK keys on the wrapper
     *
     * @param params The parameters need to load all the data for RBA
     * @param configurationHelper The Ingenico configuration helper to be used to retrieve data information from the configuration
     * @param listener The listener to retrieve status information from the rba device
     * @param ingenicoRbaWrapper The rba wrapper to be used for deploy
     * @return the entries representing the CAPKs data
     */
    List<ResourceEntry> composeEmvCapkUpdateStream(IngenicoKeysUpdateRequest params, IngenicoConfigurationHelper configurationHelper,
            IngenicoRbaWrapperOperationListener listener, IngenicoRbaWrapper ingenicoRbaWrapper);

    /**
     * Clears all the user runtime variables on the wrapper
     * @param wrapper the wrapper to clear the variables on
     */
    void clearUserRuntimeVariables(final IngenicoRbaWrapper wrapper);

    /**
     * Sets the card total
     * @param wrapper the wrapper to set the total on
     * @param amount the amount converted for the wrapper
     */
    void setUserRuntimeVariableCardReadTotalAmount(final IngenicoRbaWrapper wrapper, final String amount);

    /**
     * Called when an additional prompt in the transaction flow is cancelled.
     */
    void operateUponAdditionalPromptCancel(DefaultTransactionFlow defaultTransactionFlow);

    /**
     * Lets the flow continue after an EMV transaction completes when the card must still be
     * checked for removal.
     */
    void proceedUponEmvTransactionCompleteWhenCheckCardRemovalIsNeeded(DefaultTransactionFlow transactionFlow);

    /**
     * Cancels a pending card data retrieval on the wrapper and reports the outcome to
     * internalListener.
     */
    void cancelRetrieveCardData(final ECLGeneralOperationListener internalListener,
            final IngenicoRbaWrapper ingenicoRbaWrapper);

    /**
     * Returns the message text used to ask the cardholder to choose a language.
     */
    String createLanguageSelectionMessage(final IngenicoChangeLanguageRequest operation);

    /**
     * Handles a failed cardholder account type selection
     * @param failError the failed error
     * @param defaultTransactionFlow the transaction flow
     */
    void onTransactionAccountTypeSelectionFailure(final IngenicoRbaWrapperError failError,
            DefaultTransactionFlow defaultTransactionFlow);

    /**
     * Handles a failed cardholder payment type selection
     * @param failError the failed error
     * @param defaultTransactionFlow the transaction flow
     */
    void onTransactionPaymentTypeSelectionFailure(final IngenicoRbaWrapperError failError,
            DefaultTransactionFlow defaultTransactionFlow);

    /**
     * Used to build a gratuity quick value selection message to the cardholder
     *
     * @param message the message under construction
     * @param quickValues the full list of available quick values from the configuration
     * @param caller the request object
     */
    void composeGratuityQuickValueSelection(StringBuilder message, List<ECLGratuityQuickValue> quickValues, IngenicoGratuityQuickValueSelectionRequest caller);

    /**
     * Appends the payment type selection form to stringBuilder. The caller owns the builder and
     * decides how it is used afterwards.
     */
    void composeCustomShowFormMessageForPaymentTypeSelection(final IngenicoPaymentTypeSelectionRequest request, StringBuilder stringBuilder);

    /**
     * can be called to determine if the handling for debit preference of the card brand for a payment type selection
     * should be handled
     * @param cardBrand the card brand
     * @return true if should be handled, false otherwise
     */
    boolean shouldHandleDebitPreferenceForCardBrand(ECLCardBrand cardBrand);

    /**
     * Prepares the card holder verification for a signature capture
     * @param operation the operation being executed
     */
    void startCardholderVerificationWithSignature(IngenicoOperation operation, IngenicoCardSource cardSource, boolean attemptRbaCapture);

    /**
     * Determines if a signature can be captured for a non RBA device
     *
     * @return true/false
     */
    boolean supportsSignatureCaptureForNonRbaDevice();

    /**
     * Completes the complete auth response handling
     *
     * @param listener the listener
     * @param authResponse the auth response
     */
    void completeAuthResponseHandling(TransactionFlowAuthResponseListener listener, IngenicoAuthorizationResponse authResponse);

    /**
     * Called when a transaction is started
     * @param wrapper the wrapper
     * @param defaultTransactionFlow the transaction flow
     */
    void uponStartTransaction(IngenicoRbaWrapper wrapper,
            DefaultTransactionFlow defaultTransactionFlow);

    /**
     * Fetches the state used for card read
     * @return an instance of the card read transaction state
     */
    CardReadTransactionState createCardReadTransactionState();

    /**
     * Adds the currency flag parameters for a dcc confirmation
     * @param params the parameters to add to
     * @param foundDccOutcome the found dcc outcome
     */
    void addCurrencyFlagParametersForDccConfirmation(List<ParamData> params, IngenicoDccLookupOutcome foundDccOutcome);

    /**
     * Computes the correct display time for showing the predefined message
     *
     * @param timeoutInSeconds the timeout in seconds
     * @return the formatted display time
     */
    String buildDisplayTimeForShowingPredefinedMessage(final int timeoutInSeconds);

    /**
     * Formatter for the amounts shown during DCC.
     */
    CurrencyFormatter getDccAmountFormatter();

    /**
     * True when this device receives its common debit settings through a file write.
     */
    boolean isToUpdateCommonDebitSettingsViaFileWrite(IngenicoDeviceInformation deviceInformation);

    /**
     * Builds the content of that file from the given brand and application identifiers.
     */
    InputStream createFileStreamForCommonDebitSettings(String brandRid, String sharedAid, String extraBrandId, String pinBypassedAppId, String pinRequiredAppId, CommerceLogger commerceLogger);

    /**
     * Chooses the state that follows the US common debit check.
     */
    void goToNextStateAfterCheckingUsCommonDebit(ConfigurationCheckerFlow configurationCheckerFlow, DefaultTransactionFlow transactionFlow);

    /**
     * Called after a predefined message was shown successfully.
     */
    void actUponShowPredefinedMessageSuccess(IngenicoShowPredefinedMessageRequest request, DefaultTransactionFlow defaultTransactionFlow);

    /**
     * Reboots the wrapper's device for the given update type.
     */
    void rebootForUpdate(UpdateType upp, IngenicoRbaWrapper wrapper, CommerceLogger logger);

    /**
     * Adjusts the EMV init state before it starts, using the card source of the previous read.
     */
    void updateEmvInitTransactionStateBeforeStart(EmvInitState state, IngenicoCardSource lastCardSource);
}
