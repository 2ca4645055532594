/*
 * All five callbacks have empty bodies, so any event a subclass does not override has no effect.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.ConnectivitySettings;

/**
 * An RBAConnectionListener that ignores every event; listeners override the ones they wait for.
 */
class RBAConnectionListenerAdapter implements RBAConnectionListener {
    @Override
    public void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason) {
    }

    /**
     * Left empty, a failed connect goes unnoticed, so a subclass that overrides only
     * onDeviceConnect is never told of the failure.
     */
    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
    }

    @Override
    public void onReconnectingDevice(ECLConnectionType connectionType) {
    }

    /**
     * A failed reconnect is dropped the same way, and it carries no error to inspect.
     */
    @Override
    public void onDeviceReconnectFailure() {
    }

    @Override
    public void onDisconnect(boolean reconnecting, ECLDeviceConnectionChangeReason reason) {
    }
}
