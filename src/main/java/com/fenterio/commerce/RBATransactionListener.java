/*
 * Callback contract for reader operation results, mostly a completion method paired with a failure
 * method that takes an ECLCommerceError. The pairs cover card read, PIN entry, signature capture,
 * forms, amount confirmation, user input, MAC calculation and validation, session key loading, key
 * updates, configuration, clearing configuration, device status, reboot, state reset and settings
 * updates.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardData;

/**
 * One-shot listener that RBACardReader registers on RBAProxyOperationsListener for one reader
 * operation; the proxy relays the wrapper's results to every registered listener. Each listener
 * overrides only the results of its own operation, so all of them default to doing nothing.
 */
interface RBATransactionListener {
    /**
     * The one failure callback not tied to a named operation.
     */
    default void onError(ECLCommerceError error) {}

    /**
     * Overloaded with the next method, and Java picks between them by the argument's static type:
     * the SDK's card data or the wrapper's card data. A listener that needs both must override
     * both, since the other stays a no-op.
     */
    default void onCardReadDataAvailable(ECLCardReaderData cardData) {}

    default void onCardReadDataAvailable(IngenicoCardData cardData) {}

    default void onCardReadFailure(ECLCommerceError error) {}

    /**
     * The parameter is the wrapper's own request type, written fully qualified because it is not
     * imported.
     */
    default void onTransactionAuthorizationRequest(com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest request) {}

    default void onPinEntryDataAvailable(ECLCardReaderPin pin) {}

    default void onPinEntryFailure(ECLCommerceError error) {}

    default void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) {}

    default void onSignatureCaptureFailure(ECLCommerceError error) {}

    default void onFormShown(ECLCardReaderInterface.Form shownForm) {}

    /**
     * The form is passed along with the error, so a listener can tell which form failed.
     */
    default void onShowFormError(ECLCardReaderInterface.Form shownForm, ECLCommerceError error) {}

    default void onConfirmAmount(boolean amountYesNoSelected) {}

    default void onConfirmAmountFailure(ECLCommerceError error) {}

    default void onUserInputCompleted(String text) {}

    default void onUserInputFailure(ECLCommerceError error) {}

    default void onCalculateMacValueCompleted(ECLMacValueData macValueData) {}

    default void onCalculateMacValueFailure(ECLCommerceError error) {}

    /**
     * A false result is still a completed validation. Failures to validate arrive only through
     * onValidateMacValueFailure.
     */
    default void onValidateMacValueCompleted(boolean resultOfMatch) {}

    default void onValidateMacValueFailure(ECLCommerceError error) {}

    default void onLoadSessionKeysCompleted() {}

    default void onLoadSessionKeysFailure(ECLCommerceError error) {}

    default void onKeysUpdateCompleted(ECLCardReaderKeysResult keysResult) {}

    default void onKeysUpdateFailure(ECLCommerceError error) {}

    /**
     * Configuration is the only operation here with a progress callback besides its completion and
     * failure pair.
     */
    default void onConfigureCardReaderProgress(ECLTransactionProgress progress) {}

    default void onConfigureCardReaderComplete() {}

    default void onConfigureCardReaderFailed(ECLCommerceError error) {}

    default void onClearFenterioConfigurationCompleted() {}

    default void onClearFenterioConfigurationFailure(ECLCommerceError error) {}

    default void onDeviceStatusCompleted(CardReaderDeviceStatus deviceStatus) {}

    default void onDeviceStatusFailure(ECLCommerceError error) {}

    /**
     * Reboot reports its start rather than its completion. Its only other callback is the failure.
     */
    default void onRebootDeviceStarting() {}

    default void onRebootDeviceFailure(ECLCommerceError error) {}

    default void onResetDeviceStateSuccess() {}

    default void onResetDeviceStateFailure(ECLCommerceError error) {}

    default void onSetDailyRebootTimeCompleted(boolean scheduledReboot) {}

    default void onSetDailyRebootTimeFailure(ECLCommerceError error) {}

    default void onSetTmsUpdateCheckTimeWindowCompleted() {}

    /**
     * Uses the Failed spelling, like onConfigureCardReaderFailed. An override must match it
     * exactly.
     */
    default void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError error) {}

    default void onUpdateTimezoneCompleted() {}

    default void onUpdateTimezoneFailure(ECLCommerceError error) {}

    default void onUpdateVolumeCompleted() {}

    /**
     * The last pair. Any operation added later needs its own default no-op methods here so
     * existing listeners keep compiling.
     */
    default void onUpdateVolumeFailure(ECLCommerceError error) {}
}
