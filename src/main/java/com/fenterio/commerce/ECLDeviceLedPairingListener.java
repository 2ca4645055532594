package com.fenterio.commerce;

import java.util.List;

/**
 * A pairing listener that is also shown the LED sequence a device displays while pairing, and
 * confirms or rejects it through the confirmation interface.
 */
public interface ECLDeviceLedPairingListener extends ECLDevicePairingListener {
    void deviceLedPairingSequence(ECLDeviceInterface device, List ledSequence, ECLLedDevicePairingConfirmationInterface confirmation);
}
