package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardReaderPin;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLDeviceStatusResponse;
import com.fenterio.commerce.ECLEmvCardData;
import com.fenterio.commerce.ECLMagStripeCardData;
import com.fenterio.commerce.ECLSignatureData;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Most callbacks here come in pairs: a Completed, DataAvailable or Starting method on success, and
 * a Failure method with an ECLCommerceError. The interface declares no default methods, so every
 * implementation must supply all of them. Any method added here breaks existing implementations
 * until they add it too, and the annotation marks this interface as updated in 7.0.0.
 * onSignatureCaptureDataAvailable has the same signature in
 * CardReaderPluginTransactionFlowListener. A class implementing both interfaces therefore handles
 * both sources in one method.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.0.0")
public interface CardReaderPluginOperationListener {

    /**
     * Callback when calculate MAC value is successful
     *
     * @param data      Data used in calculating MAC
     * @param macValue  Result of the MAC calculation
     */
    void onMacValueCalculationDataAvailable(String data, String macValue);

    /**
     * Callback when calculate MAC value fails
     *
     * @param error Error details
     */
    void onMacValueCalculationFailure(ECLCommerceError error);

    /**
     * Callback when device rebooting started
     */
    void onRebootDeviceStarting();

    /**
     * Callback when reboot device fails
     *
     * @param error Error details
     */
    void onRebootDeviceFailure(ECLCommerceError error);

    /**
     * Callback when config card reader has succeeded
     */
    void onConfigureCardReaderCompleted();

    /**
     * Callback when config card reader fails
     *
     * @param error Error details
     */
    void onConfigureCardReaderFailure(ECLCommerceError error);

    /**
     * Callback when clearing of the configuration completes
     */
    void onClearFenterioConfigurationCompleted();

    /**
     * Callback when clearing of the configuration fails
     *
     * @param error Error details
     */
    void onClearFenterioConfigurationFailure(ECLCommerceError error);

    /**
     * Callback when pin data is available
     *
     * @param data PIN information
     */
    void onPinEntryDataAvailable(ECLCardReaderPin data);

    /**
     * Callback when obtaining pin data fails
     *
     * @param error Error details
     */
    void onPinEntryFailure(ECLCommerceError error);

    /**
     * Callback when getting amount verification returns
     */
    void onAmountVerificationAvailable(boolean didApproveAmount);

    /**
     * Callback when amount verification fails
     *
     * @param error Error details
     */
    void onAmountVerificationFailure(ECLCommerceError error);

    /**
     * Callback when setting shutdown timeout has succeeded
     */
    void onSetShutdownTimeoutCompleted();

    /**
     * Callback when setting shutdown timeout fails
     *
     * @param error Error details
     */
    void onSetShutdownTimeoutFailure(ECLCommerceError error);

    /**
     * Callback when updating volume has succeeded
     */
    void onUpdateVolumeCompleted();

    /**
     * Callback when updating volume has failed
     *
     * @param error Error details
     */
    void onUpdateVolumeFailure(ECLCommerceError error);

    /**
     * Callback when updating the time zone has succeeded
     */
    void onUpdateTimeZoneCompleted();

    /**
     * Callback when updating the time zone has failed
     *
     * @param error Error details
     */
    void onUpdateTimeZoneFailure(ECLCommerceError error);

    /**
     * Callback when setting daily reboot time has succeeded
     */
    void onSetDailyRebootTimeCompleted();

    /**
     * Callback when setting daily reboot time has failed
     *
     * @param error Error details
     */
    void onSetDailyRebootTimeFailure(ECLCommerceError error);

    /**
     * Callback when updating the time when automatic update checks may occur has succeeded
     */
    void onSetTmsUpdateCheckTimeWindowCompleted();

    /**
     * Callback when updating the time when automatic update checks may occur has failed
     *
     * @param error Error details
     */
    void onSetTmsUpdateCheckTimeWindowFailure(ECLCommerceError error);

    /**
     * Callback when load session key has succeeded
     */
    void onSessionKeysLoadCompleted();

    /**
     * Callback when load session key has failed
     *
     * @param error Error details
     */
    void onSessionKeysLoadFailure(ECLCommerceError error);

    /**
     * Callback when reset device state has succeeded
     */
    void onResetDeviceStateCompleted();

    /**
     * Callback when reset device state has failed
     *
     * @param error Error details
     */
    void onResetDeviceStateFailure(ECLCommerceError error);

    /**
     * Callback when get device status has succeeded
     *
     * @param response Card Reader's status reponse
     */
    void onDeviceStatusCompleted(ECLDeviceStatusResponse response);

    /**
     * Callback when get device status has failed
     *
     * @param error Error details
     */
    void onDeviceStatusFailure(ECLCommerceError error);

    /**
     * Callback when the show form request has succeeded
     */
    void onShowFormCompleted();

    /**
     * Callback when the show form request has failed
     *
     * @param error Error details
     */
    void onShowFormFailure(ECLCommerceError error);

    /**
     * Callback when user input has succeeded
     *
     * @param userInputResult The value of the user's input
     */
    void onUserInputCompleted(String userInputResult);

    /**
     * Callback when user input has failed
     *
     * @param error Error details
     */
    void onUserInputFailure(ECLCommerceError error);

    /**
     * Callback when cancel card read has succeeded
     */
    void onCancelCardReadCompleted();

    /**
     * Callback when cancel card read has failed
     *
     * @param error Error details
     */
    void onCancelCardReadFailure(ECLCommerceError error);

    /**
     * Callback for the progress of a card reader operation
     *
     * @param cardReaderOperationProgress Details about the progress
     */
    void onCardReaderOperationProgress(ECLTransactionProgress cardReaderOperationProgress);

    /**
     * Callback with signature data
     *
     * @param signatureData Signature coordinates relative to the card reader
     */
    void onSignatureCaptureDataAvailable(ECLSignatureData signatureData);

    /**
     * Error for when signature coordinate data is unavailable
     *
     * @param error Error details
     */
    void onSignatureCaptureFailure(ECLCommerceError error);

    /**
     * Callback when reading the card fails
     *
     * @param error Error details
     */
    void onCardReadFailure(ECLCommerceError error);

    /**
     * Delivers card data from a mag stripe read. A read that fails is reported through
     * onCardReadFailure instead. Because it was added in 7.0.0, implementations written before
     * then must add it.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    void onMagStripeCardDataAvailable(ECLMagStripeCardData magStripeCardData);

    /**
     * EMV counterpart of onMagStripeCardDataAvailable. Failures also go to onCardReadFailure.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    void onEmvCardDataAvailable(ECLEmvCardData emvCardData);
}
