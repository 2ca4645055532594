package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

/**
 * Waits for the USB link to go down, then rests in DisconnectedState.
 */
public class UsbDisconnectingState extends DisconnectingState {

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Drops on other transports don't end this wait.
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
            helper.setState(new DisconnectedState());
        }
    }
}
