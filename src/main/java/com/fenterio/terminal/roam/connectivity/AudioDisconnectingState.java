package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;

/**
 * Waits for the AUDIO link to go down, then rests in DisconnectedState.
 */
public class AudioDisconnectingState extends DisconnectingState {

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Drops on other transports don't end this wait.
        if (connectivityType == ConnectivitySettings.ConnectivityType.AUDIO) {
            helper.setState(new DisconnectedState());
        }
    }
}
