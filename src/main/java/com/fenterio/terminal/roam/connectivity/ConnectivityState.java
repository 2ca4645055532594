/*
 * Declares the events each connectivity state must handle: caller requests to connect over audio,
 * Bluetooth or USB, to disconnect, and to find or pair devices, plus connect, disconnect and error
 * notices tagged with a connectivity type. Each call receives the shared helper, through which a
 * state swaps the current state, selects or stops the device and notifies listeners.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface ConnectivityState {

    void cancelFind(RuaConnectivityHelper helper);

    void connectToAudioDevice(RuaConnectivityHelper helper);

    void connectToBluetoothDevice(RuaConnectivityHelper helper, String deviceName);

    void connectToUsbDevice(RuaConnectivityHelper helper, String deviceName);

    void disconnect(RuaConnectivityHelper helper);

    void findPairableDevices(RuaConnectivityHelper helper, RuaDeviceFindListener listener);

    void onConnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType);

    void onDisconnect(RuaConnectivityHelper helper, ConnectivitySettings.ConnectivityType connectivityType);

    void onEnter(RuaConnectivityHelper helper);

    void onError(RuaConnectivityHelper helper, RuaWrapperError error, ConnectivitySettings.ConnectivityType connectivityType);

    void onExit(RuaConnectivityHelper helper);

    void pair(RuaConnectivityHelper helper, RuaDevicePairingListener rlister);

    void pairingFinished(RuaConnectivityHelper helper);
}
