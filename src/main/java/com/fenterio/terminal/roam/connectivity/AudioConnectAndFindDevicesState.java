/*
 * Connectivity state used while an audio connection is made as part of a device search. Events for
 * other connectivity types are ignored. An audio connect reports one found audio device and moves
 * to AudioConnectedState, while an audio disconnect, an error or a 15-second timeout reports the
 * search finished with nothing found and moves to DisconnectedState. finishFind guards the find
 * listener so it hears the result at most once per search.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;

/** Connectivity state representing an audio connect + device search state. */
public class AudioConnectAndFindDevicesState implements ConnectivityState {
    @Override
    public void onEnter(final RuaConnectivityHelper helper) {
        // give up if still in this state after 15 seconds
        helper.getHandler()
                .postDelayed(
                        () -> {
                            // Compared by identity, so the timer acts only if this exact state
                            // object is still current; a later instance of the same class is not
                            // affected.
                            if (helper.getState() == AudioConnectAndFindDevicesState.this) {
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
        // A search is already running, so the new request just gets an immediate done without
        // devices.
        findListener.ruaDeviceSearchDone();
    }

    @Override
    public void cancelFind(final RuaConnectivityHelper helper) {
        // The state changes before the device is stopped, so any disconnect event the stop
        // produces is handled by the disconnecting state.
        helper.setState(new AudioDisconnectingState());
        helper.stopActiveDevice();
    }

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
            finishFind(helper, true);

            helper.setState(new AudioConnectedState());
        }
    }

    @Override
    public void pair(
            final RuaConnectivityHelper helper, final RuaDevicePairingListener devicePairingListener) {}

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
            finishFind(helper, false);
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
            finishFind(helper, false);
            helper.setState(new DisconnectedState());
        }
    }

    /**
     * Returns without reporting when the helper's find state is already STOPPED; otherwise it
     * marks it STOPPED under the lock before reporting, so at most one caller reports per search.
     */
    private void finishFind(final RuaConnectivityHelper helper, final boolean found) {
        final RuaDeviceFindListener findListener = helper.getFindListener();

        // only notify listener if we have not notified them already
        synchronized (helper.getFindDeviceState()) {
            // Already stopped: done was reported already, so nothing more is reported.
            if (helper.getFindDeviceState() == RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                return;
            }

            // make sure we only notify listener once
            helper.setFindDeviceState(RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED);
        }

        // With no listener the find state still becomes STOPPED, but nothing is reported.
        if (findListener != null) {
            // Earlier found devices are cleared, so the result holds only the audio entry, if
            // there is one.
            helper.clearDevices();

            if (found) {
                // report rp457 audio as a "Find" device
                findListener.ruaDeviceFound(
                        "RP457c Audio", ConnectivitySettings.ConnectivityType.AUDIO);
            }

            // Done is sent whether or not a device was found.
            findListener.ruaDeviceSearchDone();
        }
    }
}
