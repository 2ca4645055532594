package com.fenterio.terminal.roam.connectivity;

import com.valnetia.roamreaderunifiedapi.callback.LedPairingConfirmationCallback;

/**
 * The answer to an LED pairing sequence, handed on to the reader library.
 */
public class RuaLedPairingConfirmation {

    private final LedPairingConfirmationCallback callback;

    public RuaLedPairingConfirmation(LedPairingConfirmationCallback callback) {
        this.callback = callback;
    }

    public void confirm() {
        callback.confirm();
    }

    public void cancel() {
        callback.cancel();
    }

    public void restartLedPairingSequence() {
        callback.restartLedPairingSequence();
    }
}
