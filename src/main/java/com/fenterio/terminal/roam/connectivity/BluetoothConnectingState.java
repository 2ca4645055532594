/*
 * Handles the time between a Bluetooth connect request and the link coming up, after setDevice has
 * already been called. A Bluetooth connect event moves on to the connected state, and a Bluetooth
 * disconnect or error falls back to disconnected; events tagged with another connectivity type are
 * ignored. An audio or USB request, or a disconnect, first sets the matching disconnecting state
 * and then stops the active device.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public class BluetoothConnectingState implements ConnectivityState {

    private static final CommerceLogger logger = CommerceLogger.getLogger(BluetoothConnectingState.class);

    @Override
    public void cancelFind(RuaConnectivityHelper helper) {
    }

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // The new state is set before the device is stopped, so any disconnect event the stop
        // raises is handled by the new state.
        helper.setState(new DisconnectingThenAudioConnectingState());
        helper.stopActiveDevice();
    }

    /**
     * A second Bluetooth request while one is pending is dropped; the earlier attempt keeps going
     * and its connect or error event decides the next state.
     */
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
        helper.stopActiveDevice();
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {
        // This will return no results
        listener.ruaDeviceSearchDone();
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType != ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            // Not something we are expecting
            return;
        }
        helper.setState(new BluetoothConnectedState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType != ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            // Not something we are expecting
            logger.debug("onDisconnect for AUDIO but we are connecting for BT");
            return;
        }
        helper.setState(new DisconnectedState());
    }

    @Override
    public void onEnter(RuaConnectivityHelper helper) {

    }

    @Override
    public void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType) {

        // Only Bluetooth errors end this attempt; an error from another connectivity type leaves
        // the attempt waiting.
        if (connectivityType != ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            // Not something we are expecting
            return;
        }
        // The failure is reported to the caller first, then the state falls back to disconnected.
        helper.notifyConnectFailure(error);
        helper.setState(new DisconnectedState());
    }

    @Override
    public void onExit(RuaConnectivityHelper helper) {

    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener rlister) {
        // We aren't connected to a device that we can pair to using the wrapper.
        // Can't pair
        rlister.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void pairingFinished(RuaConnectivityHelper helper) {

    }
}
