/*
 * Callbacks for a device connection server of a given provider type. They report start success or
 * failure with an ECCError, stop, a device connecting with its address, name and id, and a
 * disconnect.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "5.2.0")
public interface ECLDeviceConnectionServerListener {

	void serverStartDidComplete(ECLDeviceProviderType providerType);

	void serverStartDidFail(ECLDeviceProviderType providerType, ECCError error);

	void serverStopDidComplete(ECLDeviceProviderType providerType);

	void deviceDidConnect(ECLDeviceProviderType providerType, String address, String deviceName, String deviceId);

	@SupportedSince(Version = "5.7.0")
	void deviceDidDisconnect(ECLDeviceProviderType providerType);
}
