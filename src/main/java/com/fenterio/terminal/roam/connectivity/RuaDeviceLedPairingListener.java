package com.fenterio.terminal.roam.connectivity;

import java.util.List;

/**
 * A pairing listener that is also shown the LED sequence the reader flashes, and confirms it.
 */
public interface RuaDeviceLedPairingListener extends RuaDevicePairingListener {

    void deviceLedPairingSequence(List ledSequence, RuaLedPairingConfirmation confirmation);
}
