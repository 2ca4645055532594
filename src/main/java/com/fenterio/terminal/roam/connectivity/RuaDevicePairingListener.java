package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told how pairing with a reader goes.
 */
public interface RuaDevicePairingListener {

    void devicePairingStarted();

    void devicePairingSucceeded();

    void devicePairingFailed(RuaWrapperError error);
}
