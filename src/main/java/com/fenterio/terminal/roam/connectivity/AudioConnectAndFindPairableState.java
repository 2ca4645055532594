/*
 * Connectivity state for connecting to the audio reader during a search for pairable devices. On
 * an audio connect it fetches device information, stores it, configures the roam configuration and
 * moves to AudioConnectedState. It then reports the audio device as found only when the device can
 * still pair, and ends the search. Requests to connect, pair or start another search are refused
 * while this runs. A disconnect, an error or a 15-second timeout ends the search with nothing
 * found and moves to DisconnectedState.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

/** Connectivity state representing an audio connect + pairable device search state. */
public class AudioConnectAndFindPairableState implements ConnectivityState {
    private static final CommerceLogger logger =
            CommerceLogger.getLogger(AudioConnectAndFindPairableState.class);

    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // give up if still in this state after 15 seconds
        helper.getHandler()
                .postDelayed(
                        () -> {
                            // The identity check ties the timeout to this state object, so it does
                            // nothing once any transition has happened.
                            if (helper.getState() == AudioConnectAndFindPairableState.this) {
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
        logger.error("AudioConnectAndFindPairableState::findPairableDevices - find already in progress");

        // The existing search keeps its own listener; the caller's listener is told done at once.
        findListener.ruaDeviceSearchDone();
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper helper) {
        // The state is switched before stopping, so a resulting disconnect event reaches the
        // disconnecting state rather than this state's onDisconnect, which would send search-done.
        helper.setState(new AudioDisconnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper helper) {
        // Any connect request while the search connection is open fails with
        // DeviceSearchInProgress, and the search is not affected.
        helper.notifyConnectFailure(CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper helper, final String address) {
        helper.notifyConnectFailure(CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper helper, final String address) {
        helper.notifyConnectFailure(CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void onConnect(
            final RuaConnectivityHelper helper,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType
                == ConnectivitySettings.ConnectivityType.AUDIO) { // only interested in audio
            // The result arrives on the listener below, whose callbacks post their work to the
            // helper's handler so state changes and listener calls run on that handler's thread.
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
                                                // A failed information read still leaves the audio
                                                // link open, so the state becomes connected, but the
                                                // search ends with no device.
                                                helper.getFindListener().ruaDeviceSearchDone();
                                                helper.setState(new AudioConnectedState());
                                            });
                        }

                        @Override
                        public void ruaDeviceInformationRetrievalSucceeded(
                                final RuaDeviceInformation deviceInformation) {
                            helper.getHandler()
                                    .post(
                                            () -> {
                                                // Each connected audio device gets the same fixed
                                                // name, which is also the name reported to the find
                                                // listener.
                                                deviceInformation.setDeviceName("RP457c Audio");
                                                // set current device information
                                                DeviceInformationHolder.getInstance()
                                                        .setDeviceInformation(deviceInformation);

                                                // configure the configuration for this device
                                                helper.getRoamConfiguration().onConnected(deviceInformation);

                                                // The state is switched before the listener is told,
                                                // so a listener that reacts by pairing or searching
                                                // reaches AudioConnectedState.
                                                helper.setState(new AudioConnectedState());

                                                // report rp457 audio as a "Find" device AFTER we have
                                                // retrieved information about the device
                                                if (deviceInformation.isCapableOfPairing()) {
                                                    helper.getFindListener()
                                                            .ruaDeviceFound(
                                                                    "RP457c Audio",
                                                                    ConnectivitySettings.ConnectivityType.AUDIO);
                                                }
                                                // Done follows in both branches, so an
                                                // already-paired reader yields a search with no
                                                // devices.
                                                helper.getFindListener().ruaDeviceSearchDone();
                                            });
                        }
                    },
                    helper.getDeviceManager());
        }
    }

    @Override
    public void pair(
            final RuaConnectivityHelper helper, final RuaDevicePairingListener devicePairingListener) {
        logger.error("AudioConnectAndFindPairableState::findPairableDevices - find already in progress");
        // Pairing cannot start while the search holds the connection, so the listener fails with
        // DeviceSearchInProgress.
        devicePairingListener.devicePairingFailed(CommunicationError.DeviceSearchInProgress);
    }

    @Override
    public void pairingFinished(final RuaConnectivityHelper helper) {}

    @Override
    public void disconnect(final RuaConnectivityHelper helper) {
        helper.setState(new AudioDisconnectingState());
        helper.stopActiveDevice();
    }

    @Override
    public void onDisconnect(
            final RuaConnectivityHelper helper,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType
                == ConnectivitySettings.ConnectivityType.AUDIO) { // only interested in audio
            // The find listener is read from the helper and told done without a device before the
            // state drops to disconnected.
            helper.getFindListener().ruaDeviceSearchDone();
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
            // The error argument is not passed on; the listener only learns that the search ended.
            // A timeout arrives here with DeviceNotConnected.
            helper.getFindListener().ruaDeviceSearchDone();
            helper.setState(new DisconnectedState());
        }
    }
}
