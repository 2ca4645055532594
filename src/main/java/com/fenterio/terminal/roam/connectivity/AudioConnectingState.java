/*
 * Connectivity state while an audio connection is being opened with no search or pairing attached.
 * On an audio connect it fetches and stores device information, configures the roam configuration,
 * moves to AudioConnectedState and notifies the connect listener. A failed information read, an
 * audio error or a 10-second timeout reports a connect failure and moves to DisconnectedState.
 * Search and pair requests made meanwhile are retried after a second against whatever state is
 * then current.
 */
package com.fenterio.terminal.roam.connectivity;

import android.os.Handler;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

/** Connectivity state representing an audio connecting state. */
public class AudioConnectingState implements ConnectivityState {
    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        helper.getHandler()
                .postDelayed(
                        () -> {
                            // The timeout here is 10 seconds, shorter than the 15 used by the
                            // search and pairing states, and it acts only if this same object is
                            // still the state.
                            if (helper.getState() == AudioConnectingState.this) {
                                onError(
                                        helper,
                                        CommunicationError.DeviceNotConnected,
                                        ConnectivitySettings.ConnectivityType.AUDIO);
                            }
                        },
                        10000);
    }

    @Override
    public void onExit(final RuaConnectivityHelper helper) {}

    /**
     * A new Handler uses the calling thread's looper; after 1000 ms the request goes to the
     * current state, so while still connecting it is deferred again once per second until the
     * state changes.
     */
    @Override
    public void findPairableDevices(
            final RuaConnectivityHelper helper, final RuaDeviceFindListener findListener) {
        // delay send
        new Handler()
                .postDelayed(() -> helper.getState().findPairableDevices(helper, findListener), 1000);
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper helper) {}

    /**
     * A connect is already underway, so repeated connect requests are ignored without any
     * notification.
     */
    @Override
    public void connectToAudioDevice(final RuaConnectivityHelper helper) {}

    @Override
    public void connectToBluetoothDevice(final RuaConnectivityHelper helper, final String address) {}

    @Override
    public void connectToUsbDevice(final RuaConnectivityHelper helper, final String address) {}

    @Override
    public void onConnect(
            final RuaConnectivityHelper helper,
            final ConnectivitySettings.ConnectivityType connectivityType) {
        if (connectivityType
                == ConnectivitySettings.ConnectivityType.AUDIO) { // only interested in audio
            // The information callbacks post back to the helper's handler before touching state or
            // listeners.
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
                                                // The factory's error goes to the connect listener,
                                                // then the state drops to disconnected.
                                                helper.notifyConnectFailure(ruaWrapperError);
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

                                                // The state is switched before the connect
                                                // notification, so a listener that searches or pairs
                                                // in response reaches AudioConnectedState.
                                                helper.setState(new AudioConnectedState());
                                                helper.notifyDeviceConnect(deviceInformation);
                                            });
                        }
                    },
                    helper.getDeviceManager());
        }
    }

    /**
     * This uses the same one-second deferral as findPairableDevices, so a pair request is served
     * once the connection is up.
     */
    @Override
    public void pair(
            final RuaConnectivityHelper helper, final RuaDevicePairingListener devicePairingListener) {
        // delay send
        new Handler()
                .postDelayed(() -> helper.getState().pair(helper, devicePairingListener), 1000);
    }

    @Override
    public void pairingFinished(final RuaConnectivityHelper helper) {
        // Pairing that ends while still connecting has the device manager configure the audio
        // helper, as AudioConnectedState does.
        RuaDeviceManager.getInstance().configureAudioHelper(helper);
    }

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
            // An audio disconnect here notifies no listener; only onError reports a connect
            // failure.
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
            // The given error is forwarded, so the timeout reports DeviceNotConnected and other
            // audio errors report themselves.
            helper.notifyConnectFailure(error);
            helper.setState(new DisconnectedState());
        }
    }
}
