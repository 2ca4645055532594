/*
 * Waits for the active device to stop so that a Bluetooth connection can follow. Audio and USB
 * requests set their own disconnecting-then-connect state and stop the device again, and a
 * disconnect request keeps waiting in the Bluetooth disconnecting state. Searches end with no
 * results and pairing fails with DeviceNotConnected.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class DisconnectingThenBluetoothConnectingState implements ConnectivityState {

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // Change your mind and decide to connect to audio
        helper.setState(new DisconnectingThenAudioConnectingState());
        // The state is set before the device is stopped, so the disconnect event that follows is
        // handled by the new state.
        helper.stopActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {

    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {
        helper.setState(new DisconnectingThenUsbConnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.setState(new BluetoothDisconnectingState());
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // This will return no results
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // A non-Bluetooth disconnect goes straight to disconnected without reporting anything to
        // the caller.
        if (connectivityType != ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            helper.setState(new DisconnectedState());
            return;
        }

        // Report the failed connection and fall back to disconnected
        helper.getConnectivitySettings();

        // A Bluetooth disconnect ends the attempt: the caller gets InvalidOperationParameters, and
        // the state falls back to disconnected instead of going on to connect.
        helper.notifyConnectFailure(RuaWrapperError.GeneralError.InvalidOperationParameters);

        helper.setState(new DisconnectedState());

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
        // We aren't connected to a device that we can pair to using the wrapper.
        // Can't pair
        rlister.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }
}
