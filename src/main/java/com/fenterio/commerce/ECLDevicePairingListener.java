package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * An extension of the ECLDeviceOperationListener interface,
 * providing callbacks for the pairing operation defined in the ECLDeviceInterface interface.
 */
@SupportedSince(Version = "4.0.0")
public interface ECLDevicePairingListener extends ECLDeviceOperationListener<ECLDeviceInterface, String> {
}
