/*
 * The base contract for a device module, covering release, status refresh, status-listener
 * registration, name matching and pairing with a listener for the result.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * The base interface for a Commerce device module.
 */
@SupportedSince(Version = "3.0.0")
public interface ECLDeviceInterface {

	void deviceWillBeReleased();

	void refreshStatus();

	void addStatusListener(ECLDeviceStatusListener listener);

	void removeStatusListener(ECLDeviceStatusListener listener);

	void addDevicePairingListener(ECLDevicePairingListener listener);

	boolean isCapableOfPairing();

	boolean isNameEqual(String deviceName);

	void pair(ECLDevicePairingListener listener);
}
