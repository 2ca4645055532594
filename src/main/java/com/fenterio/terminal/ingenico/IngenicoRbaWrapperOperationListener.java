package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * All of these methods are called by the IngenicoRbaWrapper instance after an operation is complete, regardless of
 * success or failure.
 */
public interface IngenicoRbaWrapperOperationListener {
   /**
    * Operations mostly report through a success or failure callback. Failures here carry an
    * IngenicoRbaWrapperError.
    */
   public void onResetDeviceStateSuccess();
   public void onResetDeviceStateFailure(IngenicoRbaWrapperError error);
   /**
    * These failure callbacks have no success counterpart in this interface.
    */
   public void onPinEntryDataAvailable(IngenicoPinEntryResponse response);
   public void onPinEntryFailure(IngenicoRbaWrapperError error);
   public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response);
   public void onSignatureCaptureFailure(IngenicoRbaWrapperError error);
   public void onCardReadDataAvailable(IngenicoCardReadResponse response);
   public void onCardReadFailure(IngenicoRbaWrapperError error);
   public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse response);
   public void onAmountVerificationFailure(IngenicoRbaWrapperError error);
   public void onUserInputFailed(IngenicoRbaWrapperError error); 
   public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse keysUpdateResponse);
   /**
    * Called with KeysUpdateError.WriteKeysFileFailed when writing the keys file ends in error and
    * a listener is set.
    */
   public void onKeysUpdateFailure(IngenicoRbaWrapperError error);
   public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse calculationResponse);
   public void onMacValueCalculationFailure(IngenicoRbaWrapperError error);
   /**
    * Signals that a reboot is starting, not that it has finished.
    */
   public void onRebootDeviceStarting();
   public void onRebootDeviceFailure(IngenicoRbaWrapperError error);
   /**
    * @param isRebootRequired true if the device needs to reboot
    */
   public void onSetDailyRebootTimeSuccess(boolean isRebootRequired);
   
   public void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError error);
   public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse deviceStatusResponse);
   public void onDeviceStatusFailure(IngenicoRbaWrapperError error);
   
   public void onPinSessionKeyLoadSuccess();
   public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error);
   public void onMacSessionKeyLoadSuccess();
   public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error);
   public void onAuthorizationRequest(IngenicoAuthorizationRequest request);
   public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest request);
   public void onFileWriteStatusUpdate(IngenicoFileWriteStatus writeStatus, String bytesWritten);
   public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse response);
   public void onMacValueVerificationFailure(IngenicoRbaWrapperError error);
   public void onUserInputCompleted(String input);
   public void onClearFenterioConfigurationFailed(ECLCommerceError error);

   public void onSessionKeysLoadSuccess();
   public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error);
   public void onShowPredefinedMessageSuccess();
   public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError error);
   /**
    * There is no failure callback for clearing the configuration. The callbacks after this one
    * report failures as ECLCommerceError, not IngenicoRbaWrapperError.
    */
   public void onClearFenterioConfigurationCompleted();
   
   /**
    * Called when the Ingenico Rba Wrapper notifies the receiver that a time zone configuration has successfully 
    * completed.
    */
   public void onUpdateTimeZoneComplete();
   
   /**
    * Called when the Ingenico Rba Wrapper encounters a problem setting time zone.
    */
   public void onUpdateTimeZoneFailed(ECLCommerceError error);
   
   /**
    * Called when setting the TMS update check time window has successfully completed.
    */
   public void onSetTmsUpdateCheckTimeWindowComplete();
   
   /**
    * Called when setting the TMS update check time window fails.
    */
   public void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError error);
   
   /**
    * Called when a volume update has completed.
    */
   public void onUpdateVolumeComplete();
   
   /**
    * Called when a volume update fails.
    */
   public void onUpdateVolumeFailed(ECLCommerceError error);
   
   /**
    * Called to communicate the progress of configuring the card reader.
    */
   public void onConfigureCardReaderProgress(ECLTransactionProgress progress);
   
   /**
    * Called when configuring the card reader has finished successfully.
    */
   public void onConfigureCardReaderComplete();
   
   /**
    * Called when configuring the card reader fails.
    */
   public void onConfigureCardReaderFailed(ECLCommerceError error);
}
