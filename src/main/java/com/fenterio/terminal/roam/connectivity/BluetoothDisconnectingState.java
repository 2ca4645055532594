package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

/**
 * Waits for the BLUETOOTH link to go down, then rests in DisconnectedState.
 */
public class BluetoothDisconnectingState extends DisconnectingState {

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Drops on other transports don't end this wait.
        if (connectivityType == ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            helper.setState(new DisconnectedState());
        }
    }
}
