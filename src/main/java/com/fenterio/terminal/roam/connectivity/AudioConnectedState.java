/*
 * Connectivity state for an open audio connection, built on BaseConnectivityState with no timeout
 * on entry. Searches and pair requests read the current device from DeviceInformationHolder and
 * recheck by MAC address whether it can still pair. A repeat audio connect refreshes the device
 * information and reports the connection again, while Bluetooth and USB connects fail with
 * AlreadyConnected. Disconnect goes through AudioDisconnectingState, and an audio disconnect event
 * moves straight to DisconnectedState.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

/** Connectivity state representing an audio connected state. */
public class AudioConnectedState extends BaseConnectivityState {
    private static final CommerceLogger logger = CommerceLogger.getLogger(AudioConnectedState.class);

    @Override
    public void findPairableDevices(
            final RuaConnectivityHelper helper, final RuaDeviceFindListener findListener) {
        // find the current device
        final RuaDeviceInformation currentDevice =
                DeviceInformationHolder.getInstance().getDeviceInformation();
        // With no stored device nothing is found, but the listener still gets done.
        if (currentDevice != null) {
            // The stored capability flag is overwritten with a fresh answer, so a reader paired
            // since it connected is no longer reported.
            currentDevice.setCapableOfPairing(
                    helper.capableOfPairing(
                            true, currentDevice.getMacAddress())); // dynamically determine if pairing is still possible
            if (currentDevice.isCapableOfPairing()) {
                findListener.ruaDeviceFound(
                        "RP457c Audio", ConnectivitySettings.ConnectivityType.AUDIO);
            }
        }

        findListener.ruaDeviceSearchDone();
    }

    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper helper) {
        // The device is already connected, so instead of opening a new link this rereads device
        // information and notifies the connect listener.
        RuaDeviceInformationFactory.getDeviceInformation(
                true,
                helper,
                new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
                    @Override
                    public void ruaDeviceInformationRetrievalFailed(
                            final RuaWrapperError ruaWrapperError) {
                        helper.getHandler()
                                .post(
                                        () -> {
                                            helper.notifyConnectFailure(ruaWrapperError);
                                            // A failed read is treated as a lost connection: the
                                            // connect listener fails and the state becomes
                                            // disconnected.
                                            helper.setState(new DisconnectedState());
                                        });
                    }

                    @Override
                    public void ruaDeviceInformationRetrievalSucceeded(
                            final RuaDeviceInformation deviceInformation) {
                        helper.getHandler()
                                .post(
                                        () -> {
                                            deviceInformation.setDeviceName("RP457c Audio");

                                            // set current device information
                                            DeviceInformationHolder.getInstance()
                                                    .setDeviceInformation(deviceInformation);

                                            // configure the configuration for this device
                                            helper.getRoamConfiguration().onConnected(deviceInformation);

                                            // There is no setState call here; the state is left as
                                            // it is when the posted work runs.
                                            helper.notifyDeviceConnect(deviceInformation);
                                        });
                    }
                },
                helper.getDeviceManager());
    }

    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper helper, final String address) {
        // Only one connection is kept at a time, so other transports are refused while audio is
        // connected.
        helper.notifyConnectFailure(CommunicationError.AlreadyConnected);
    }

    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper helper, final String address) {
        helper.notifyConnectFailure(CommunicationError.AlreadyConnected);
    }

    @Override
    public void onDisconnect(
            final RuaConnectivityHelper helper,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        // Other connectivity types are ignored, so their disconnects leave this audio state in
        // place.
        if (connectivityType == ConnectivitySettings.ConnectivityType.AUDIO) {
            helper.setState(new DisconnectedState());
        }
    }

    @Override
    public void pair(
            final RuaConnectivityHelper helper, final RuaDevicePairingListener devicePairingListener) {
        // find the current device
        final RuaDeviceInformation currentDevice =
                DeviceInformationHolder.getInstance().getDeviceInformation();
        // There are three outcomes: no stored device fails with DeviceFailedToPair, a device that
        // can still pair starts pairing, and one that cannot fails with DeviceAlreadyPaired.
        if (currentDevice != null) {
            currentDevice.setCapableOfPairing(
                    helper.capableOfPairing(
                            true, currentDevice.getMacAddress())); // dynamically determine if pairing is still possible
            if (currentDevice.isCapableOfPairing()) {
                helper.doPairing(devicePairingListener);
            } else {
                logger.error("device already paired");
                devicePairingListener.devicePairingFailed(CommunicationError.DeviceAlreadyPaired);
            }
            return;
        }

        devicePairingListener.devicePairingFailed(CommunicationError.DeviceFailedToPair);
    }

    @Override
    public void pairingFinished(final RuaConnectivityHelper helper) {
        // Hands the helper to the device manager's configureAudioHelper once pairing has ended.
        RuaDeviceManager.getInstance().configureAudioHelper(helper);
    }

    /**
     * The connected state needs no timeout, unlike the connecting states.
     */
    @Override
    public void onEnter(final RuaConnectivityHelper helper) {}

    @Override
    public void disconnect(final RuaConnectivityHelper helper) {
        // The state is set before stopping, so a disconnect event that may follow is handled by
        // the disconnecting state.
        helper.setState(new AudioDisconnectingState());
        helper.stopActiveDevice();
    }
}
