package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

/**
 * Receives the start, progress, reboot and outcome of device updates.
 */
public interface IngenicoRbaWrapperUpdateListener {
   public void onDeviceUpdateStarting(UpdateType updateType);
   /**
    * Each kind of update has its own reboot callback.
    */
   public void onDeviceRebootAfterEMVKeyUpdate();
   public void onDeviceRebootAfterCertificateUpdate();
   public void onDeviceRebootAfterFirmwareUpdate();
   public void onDeviceRebootAfterFirmwarePatch();
   public void onDeviceRebootAfterFenterioUpdate();
   /**
    * Progress comes either as an ECLTransactionProgress or, in the overload below, as a percentage
    * with the current operation.
    */
   public void onDeviceUpdateProgress(ECLTransactionProgress progress);
   
   /**
    * Reports the progress of an update operation.
    * 
    * @param percent   the progress of the operation, in percent
    * @param operation the update operation in progress
    */
   public void onDeviceUpdateProgress(int percent, ECLCardReaderUpdateOperation operation);

   public void onDeviceUpdateFailure(IngenicoRbaWrapperError error);

   public void onDeviceUpdateSuccess();
}
