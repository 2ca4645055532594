/*
 * Idle state with no device connected. Connect, find and pair requests check their preconditions,
 * with audio paths needing the jack, and then call setDevice. On failure they report to the caller
 * and stay here; on success they move to the matching connecting state. An unprompted audio or
 * Bluetooth connect event jumps straight to that connected state.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.error.RuaWrapperError;

class DisconnectedState extends BaseConnectivityState {

    @Override
    public void connectToAudioDevice(RuaConnectivityHelper helper) {
        // Audio needs the jack plugged in; without it the request fails at once and the state
        // stays unchanged.
        if (!helper.isAudioJackConnected()) {
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        // The state advances only after the fixed audio device name was selected; any result other
        // than SUCCEEDED gives the caller DeviceNotConnected.
        RuaConnectivityHelper.SET_DEVICE_RESULT result = helper.setDevice("RP457c Audio");
        if (result != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }
        helper.setState(new AudioConnectingState());
    }

    @Override
    public void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName) {
        // This can connect
        RuaConnectivityHelper.SET_DEVICE_RESULT result = helper.setDevice(deviceName);
        if (result != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        helper.setState(new BluetoothConnectingState());
    }

    @Override
    public void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName) {
        // This can connect
        RuaConnectivityHelper.SET_DEVICE_RESULT result = helper.setDevice(deviceName);
        if (result != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            helper.notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }

        helper.setState(new UsbConnectingState());
    }

    @Override
    public void disconnect(RuaConnectivityHelper helper) {
        // This can't disconnect. It's already disconnected
    }

    @Override
    public void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener) {

        // The listener is stored on the helper before any check, even when the search then ends at
        // once.
        helper.setFindListener(listener);
        if (!helper.isAudioJackConnected()) {
            // Without the jack the search is reported done with no devices found.
            listener.ruaDeviceSearchDone();
            return;
        }

        // First connect to the audio jack
        RuaConnectivityHelper.SET_DEVICE_RESULT result = helper.setDevice("RP457c Audio");
        if (result != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            listener.ruaDeviceSearchDone();
            return;
        }

        // A search goes through the audio connection first, and the next state carries it on from
        // there.
        helper.setState(new AudioConnectAndFindPairableState());
    }

    @Override
    public void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // A USB connect event is not handled here and leaves the state unchanged.
        if (connectivityType == ConnectivitySettings.ConnectivityType.AUDIO) {
            helper.setState(new AudioConnectedState());
        } else if (connectivityType == ConnectivitySettings.ConnectivityType.BLUETOOTH) {
            helper.setState(new BluetoothConnectedState());
        }
    }

    @Override
    public void onEnter(RuaConnectivityHelper helper) {
        // Device information is cleared so a later Bluetooth connection retrieves it again rather
        // than reusing what was stored.
        DeviceInformationHolder.getInstance().setDeviceInformation(null);

        // During a firmware reboot the caller is not told of the disconnect, but the roam
        // configuration is told either way.
        if (!helper.getRoamConfiguration().isFirmwareRebooting()) {
            helper.notifyDisconnect();
        }

        helper.getRoamConfiguration().onDisconnected();
    }

    @Override
    public void pair(RuaConnectivityHelper helper, RuaDevicePairingListener rlister) {
        if (!helper.isAudioJackConnected()) {
            rlister.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }
        RuaConnectivityHelper.SET_DEVICE_RESULT result = helper.setDevice("RP457c Audio");
        if (result != RuaConnectivityHelper.SET_DEVICE_RESULT.SUCCEEDED) {
            rlister.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }
        helper.setState(new AudioConnectAndPairState());
    }

    @Override
    public void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType) {
        // Already disconnected
    }
}
