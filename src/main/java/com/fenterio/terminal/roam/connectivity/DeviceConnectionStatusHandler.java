package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;

/**
 * Told of the reader link's state changes, with the connectivity type of the link.
 */
public interface DeviceConnectionStatusHandler {

    void onConnected(ConnectivityType connectivityType);

    void onDisconnected(ConnectivityType connectivityType);

    void onError(String errorMessage, ConnectivityType connectivityType);
}
