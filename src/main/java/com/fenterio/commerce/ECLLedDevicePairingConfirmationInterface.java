package com.fenterio.commerce;

/**
 * Answers an LED pairing sequence: confirm that the device shows it, cancel the pairing, or show
 * the sequence again.
 */
public interface ECLLedDevicePairingConfirmationInterface {
    void confirm();

    void cancel();

    void restartLedPairingSequence();
}
