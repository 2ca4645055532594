/*
 * Receives the result of deploying an EMV keys file to the reader and updates the wrapper's shared
 * state to match. On failure it reports a keys update error to the operation listener and resets
 * the device. On success it stores the request's key date in a new keys update response and in the
 * configuration helper. It then moves the update operation to applying the configuration update
 * and hands control to the selected device operation.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;

class IngenicoKeysUpdateDeployListener implements IngenicoDeployListener {
   final IngenicoRbaWrapper wrapper;
   final IngenicoKeysUpdateRequest request;
   final IngenicoRbaWrapper rbaWrapper;

   IngenicoKeysUpdateDeployListener(IngenicoRbaWrapper wrapper, IngenicoKeysUpdateRequest request, IngenicoRbaWrapper rbaWrapper) {
      this.wrapper = wrapper;
      this.request = request;
      this.rbaWrapper = rbaWrapper;
   }
   
   @Override
   public void finishedWithError(DeployStatus failure) {
      // The configuration state is set to unknown only when a listener is present; the device
      // reset below runs either way.
      if(wrapper.operationListener != null) {
         wrapper.operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
         wrapper.configurationState = ConfigurationState.UNKNOWN;
      }
      wrapper.resetDeviceState();
   }
   
   @Override
   public void onStatusUpdate(IngenicoFileWriteStatus status) {
   }

   @Override
   public void finishedSuccessfully() {
      wrapper.keysUpdateResponse = new IngenicoKeysUpdateResponse();
      wrapper.keysUpdateResponse.setUpdatedDate(request.getEmvKeyDate());
      wrapper.configurationHelper.setEmvKeyDate(rbaWrapper, request.getEmvKeyDate(), true, true);
      wrapper.updateOperation.advanceToOperation(ECLCardReaderUpdateOperation.APPLYING_CONFIGURATION_UPDATE);
      DeviceOperationSelector.INSTANCE.selectDeviceOperation().operateUponEmvKeyUpdateSuccessful(rbaWrapper, 
            IngenicoRbaWrapper.commerceLogger);
   }
}
