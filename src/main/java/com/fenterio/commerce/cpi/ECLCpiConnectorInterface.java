package com.fenterio.commerce.cpi;

import com.fenterio.commerce.ECLGeneralOperationWithReturnPayloadListener;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Represents a PINpad connector used for registering with and connecting to a backend server.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public interface ECLCpiConnectorInterface {

    /**
     * Initialize the connector, using the specified operation listener.
     *
     * @param operationListener The operation listener.
     */
    void initialize(ECLCpiOperationListener operationListener);

    /**
     * Register the connector with the backend server.
     *
     * @param completionListener A listener that will be notified when the register request is complete.
     */
    void register(ECLGeneralOperationWithReturnPayloadListener<ECLCpiDeviceRegistrationResult> completionListener);

    /**
     * Check the paired status of the connector with the backend server.
     *
     * @param merchantId The merchant id.
     * @param completionListener A listener that will be notified when the paired status request is complete.
     */
    void checkPairedStatus(String merchantId, ECLGeneralOperationWithReturnPayloadListener<ECLCpiDevicePairedStatusResult> completionListener);

    /**
     * Request a connection to the backend server, using the specified paired status result.
     *
     * @param cpiDevicePairedStatusResult The cpi device paired status result of the pinpad.
     * @param completionListener A listener that will be notified when the establish connection request is complete.
     */
    void establishConnection(ECLCpiDevicePairedStatusResult cpiDevicePairedStatusResult, ECLGeneralOperationWithReturnPayloadListener<ECLCpiDeviceEstablishConnectionResult> completionListener);

    /**
     * Sends a heartbeat message to the backend server.
     *
     * @param encryptedData The encrypted data that will be sent to the backend server.
     * @param completionListener A listener that will be notified when the send heart beat request is complete.
     */
    void sendHeartBeat(String encryptedData, ECLGeneralOperationWithReturnPayloadListener<String> completionListener);

    /**
     * Sends transaction result data to the backend server.
     *
     * @param encryptedData The encrypted data that will be sent to the backend server.
     * @param completionListener A listener that will be notified when the send transaction result request is complete.
     */
    void sendTransactionResult(String encryptedData, ECLGeneralOperationWithReturnPayloadListener<String> completionListener);

    /**
     * Sends a request to the backend server to deregister the device.
     *
     * @param deviceId The unique identifier used for registering/establishing connection with the server.
     * @param deviceSerialNumber The device serial number.
     * @param completionListener A listener that will be notified when the device deregister request is complete.
     */
    void deregister(String deviceId, String deviceSerialNumber, ECLGeneralOperationWithReturnPayloadListener<ECLCpiDeviceDeregisterResult> completionListener);

    /**
     * Shutdown the connector, destroy the connection and release the resources.
     */
    void shutdown();
}
