/*
 * Waits for the active device to stop so that a USB connection can follow. Any disconnect event
 * moves it to USB connecting and selects the active device's friendly name again. Audio and
 * Bluetooth requests switch to their own disconnecting-then-connect state and stop the device, and
 * a disconnect request goes to the USB disconnecting state. Searches end at once, and pairing
 * fails.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class DisconnectingThenUsbConnectingState implements ConnectivityState {

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // Change your mind and decide to connect to audio
        helper.setState(new DisconnectingThenAudioConnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String DeviceName) {
        // Change your mind and decide to connect to bt
        helper.setState(new DisconnectingThenBluetoothConnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String DeviceName) {

    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        helper.setState(new UsbDisconnectingState());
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
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // The connectivity type is not checked, so any disconnect ends the wait. The state is set
        // before setDevice so that events setDevice triggers reach the USB connecting state.
        helper.setState(new UsbConnectingState());
        helper.setDevice(helper.getActiveDeviceFriendlyName());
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
