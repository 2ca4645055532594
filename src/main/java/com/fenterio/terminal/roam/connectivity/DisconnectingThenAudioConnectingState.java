/*
 * Waits for the current device to disconnect so that an audio connection can follow. When the
 * disconnect event arrives, the audio device is selected and the state moves to audio connecting
 * if the jack is present, or to disconnected if it is not. Switching to Bluetooth or USB stops the
 * active device before the new state is set.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class DisconnectingThenAudioConnectingState implements ConnectivityState {

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.stopActiveDevice();
        helper.setState(new DisconnectingThenBluetoothConnectingState());
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.stopActiveDevice();
        helper.setState(new DisconnectingThenUsbConnectingState());
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        // A disconnect request drops the pending audio connect and keeps waiting in the Bluetooth
        // disconnecting state.
        helper.setState(new BluetoothDisconnectingState());
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // Let's delay 1 seconds and then call the find from whatever state we land up in
        new Handler().postDelayed(() -> helper.getState().findPairableDevices(helper, listener), 1000);
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {

        // The event's connectivity type is not checked, so any disconnect ends the wait. The jack
        // is checked again at this point, when the disconnect arrives, rather than relying on the
        // state at request time.
        if (!helper.isAudioJackConnected()) {
            helper.setState(new DisconnectedState());
        } else {
            helper.setDevice("RP457c Audio");
            helper.setState(new AudioConnectingState());
        }
    }

    @Override
    public void onEnter(RuaConnectivityHelper helper) {
    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener rlister) {
        // If we are disconnecting we can't pair.
        // Let's delay 1 seconds and then call the pair from whatever state we land up in
        new Handler().postDelayed(() -> helper.getState().pair(helper, rlister), 1000);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }
}
