/*
 * Abstract base for states waiting for the active device to finish disconnecting, whose subclasses
 * supply onDisconnect to pick the state that follows. Audio and USB requests only swap in the
 * matching disconnecting-then-connect state and do not stop the device again. Bluetooth and
 * disconnect requests are ignored, and a search ends at once with no results.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public abstract class DisconnectingState implements ConnectivityState {

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        helper.setState(new DisconnectingThenAudioConnectingState());
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {

    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.setState(new DisconnectingThenUsbConnectingState());
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {

    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // We can't find while we are disconnecting
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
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
