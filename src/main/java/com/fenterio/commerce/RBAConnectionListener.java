/*
 * A successful connect carries the reader's attributes, its ConnectivitySettings and the reason
 * for the change. A failed connect carries an ECLCommerceError, while a failed reconnect carries
 * nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * The reader's connection events as RBACardReader takes them from RBAProxyConnectionListener.
 */
interface RBAConnectionListener {
    void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason);

    void onDeviceConnectFailure(ECLCommerceError error);

    void onReconnectingDevice(ECLConnectionType connectionType);

    void onDeviceReconnectFailure();

    /**
     * Reports the reason for the change along with whether reconnecting is under way.
     */
    void onDisconnect(boolean reconnecting, ECLDeviceConnectionChangeReason reason);
}
