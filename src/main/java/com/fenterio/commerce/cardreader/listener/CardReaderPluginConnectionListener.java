package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

/**
 * Listener for connection operations
 */
public interface CardReaderPluginConnectionListener {
    /**
     * Callback for when device connect is called successfully or when an expected disconnect and the proper reconnect has been successfully
     * performed by the CSDK.
     * <p>
     * <b>Note:</b> The documentation of disconnect callback for additional understanding of expected disconnects.
     *
     * @param cardReaderDetail Information about the card reader
     * @param reason           Not intended to be used by consumer
     */
    void onDeviceConnect(ECLCardReaderAttributes cardReaderDetail, ECLDeviceConnectionChangeReason reason);

    /**
     * Callback for when device connection fails after disconnect
     */
    void onDeviceReconnectFailure();

    /**
     * Notifies the application that device failed to connect
     *
     * @param error The very specific error in EmvCommerce layer
     */
    void onDeviceConnectFailure(ECLCommerceError error);

    /**
     * Callback on an unexpected disconnect from the card reader.
     * <p>
     * If the <code>waitingForReconnect</code> flag is true, no action is necessary.
     * <p>
     * If the <code>waitingForReconnect</code> flag is false, it's up to the application to call connect.
     *
     * @param waitingForReconnect Unexpected disconnect but external events can occur that will trigger automatic
     *                            reconnect
     * @param reason              Not intended to be used by consumer
     */
    void onDeviceDisconnect(boolean waitingForReconnect, ECLDeviceConnectionChangeReason reason);

    /**
     * Called when CSDK tries to reconnect to the previously used card reader
     * @param connectionType Connection type to use when reconnecting
     */
    void uponReconnectingDevice(ECLConnectionType connectionType);
}
