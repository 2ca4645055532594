/*
 * Connectivity state for connecting to the audio reader in order to pair with it, using the
 * pairing listener held by the helper. When the audio link comes up it fetches and stores device
 * information, configures the roam configuration, starts pairing and moves to AudioConnectedState.
 * Searches, connects and further pair requests are refused with pairing-in-progress results. A
 * disconnect, an audio error, a failed information read or a 15-second timeout fails the pairing
 * listener and leaves the device disconnected.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

/** Connectivity state representing an audio connect + pairing state. */
public class AudioConnectAndPairState implements ConnectivityState {
    private static final CommerceLogger logger =
            CommerceLogger.getLogger(AudioConnectAndPairState.class);

    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // give up if still in this state after 15 seconds
        helper.getHandler()
                .postDelayed(
                        () -> {
                            // Only the same state object triggers the timeout, which fails pairing
                            // with DeviceNotConnected through onError.
                            if (helper.getState() == AudioConnectAndPairState.this) {
                                onError(
                                        helper,
                                        CommunicationError.DeviceNotConnected,
                                        ConnectivitySettings.ConnectivityType.AUDIO);
                            }
                        },
                        15000);
    }

    @Override
    public void onExit(final RuaConnectivityHelper helper) {}

    @Override
    public void findPairableDevices(
            final RuaConnectivityHelper helper, final RuaDeviceFindListener findListener) {
        logger.error("AudioConnectAndPairState::findPairableDevices - pairing in progress");
        // The caller's listener is told done at once without devices, and pairing is left
        // untouched.
        findListener.ruaDeviceSearchDone();
    }

    /**
     * No search runs in this state, so there is nothing to cancel.
     */
    @Override
    public void cancelFind(final RuaConnectivityHelper helper) {}

    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper helper) {
        logger.error("AudioConnectAndPairState::connectToAudioDevice - pairing in progress");
        // Connect requests fail with PairingInProgress whatever the connectivity type, and the
        // state stays as it is.
        helper.notifyConnectFailure(CommunicationError.PairingInProgress);
    }

    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper helper, final String address) {
        logger.error("AudioConnectAndPairState::connectToBluetoothDevice - pairing in progress");
        helper.notifyConnectFailure(CommunicationError.PairingInProgress);
    }

    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper helper, final String address) {
        logger.error("AudioConnectAndPairState::connectToUsbDevice - pairing in progress");
        helper.notifyConnectFailure(CommunicationError.PairingInProgress);
    }

    @Override
    public void onConnect(
            final RuaConnectivityHelper helper,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType
                == ConnectivitySettings.ConnectivityType.AUDIO) { // only interested in audio
            // Information is read before pairing; its callbacks post to the helper's handler so
            // pairing and state changes run on that handler's thread.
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
                                                // The factory's error is forwarded to the pairing
                                                // listener as the reason pairing failed.
                                                helper.getPairingListener().devicePairingFailed(ruaWrapperError);
                                                helper.setState(new DisconnectedState());
                                            });
                        }

                        @Override
                        public void ruaDeviceInformationRetrievalSucceeded(
                                final RuaDeviceInformation deviceInformation) {
                            helper.getHandler()
                                    .post(
                                            () -> {
                                                // The information is stored as the current device so
                                                // that later searches and pair requests in
                                                // AudioConnectedState can read it.
                                                deviceInformation.setDeviceName("RP457c Audio");

                                                // set current device information
                                                DeviceInformationHolder.getInstance()
                                                        .setDeviceInformation(deviceInformation);

                                                // configure the configuration for this device
                                                helper.getRoamConfiguration().onConnected(deviceInformation);
                                                // Pairing starts only after the device information
                                                // and configuration are set, and it reuses the
                                                // listener stored by whoever requested pairing.
                                                helper.doPairing(helper.getPairingListener());

                                                // After this switch a pairingFinished call is
                                                // handled by AudioConnectedState, which reconfigures
                                                // the audio helper; this state ignores it.
                                                helper.setState(new AudioConnectedState());
                                            });
                        }
                    },
                    helper.getDeviceManager());
        }
    }

    @Override
    public void pair(
            final RuaConnectivityHelper helper, final RuaDevicePairingListener devicePairingListener) {
        logger.error("AudioConnectAndPairState::pair - pairing in progress");
        // Only the first pair request is served; a second caller's listener fails straight away.
        devicePairingListener.devicePairingFailed(CommunicationError.PairingInProgress);
    }

    @Override
    public void pairingFinished(final RuaConnectivityHelper helper) {}

    @Override
    public void disconnect(final RuaConnectivityHelper helper) {
        // The pairing listener is failed first, because after the state change this state's
        // disconnect handler no longer runs to report it.
        helper.getPairingListener().devicePairingFailed(CommunicationError.DeviceNotConnected);
        helper.setState(new AudioDisconnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void onDisconnect(
            final RuaConnectivityHelper helper,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType
                == ConnectivitySettings.ConnectivityType.AUDIO) { // only interested in audio
            helper.getPairingListener().devicePairingFailed(CommunicationError.DeviceNotConnected);
            helper.setState(new DisconnectedState());
        }
    }

    @Override
    public void onError(
            final RuaConnectivityHelper helper,
            final RuaWrapperError error,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType
                == ConnectivitySettings.ConnectivityType.AUDIO) { // only interested in audio
            // The incoming error is dropped, so the pairing listener always hears
            // DeviceNotConnected, including for the timeout.
            helper.getPairingListener().devicePairingFailed(CommunicationError.DeviceNotConnected);
            helper.setState(new DisconnectedState());
        }
    }
}
