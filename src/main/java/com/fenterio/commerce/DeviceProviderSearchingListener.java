package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.EnumSet;

/**
 * Callbacks of a device provider's search for devices. Like {@link ECLFindDevicesListener}, but
 * each report names the provider that made it.
 */
interface DeviceProviderSearchingListener<ProviderType> {
    Context getApplicationContext();

    void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes);

    void deviceProviderSearchFound(ProviderType provider, String deviceName, ECLConnectionType connectionType, ECLDeviceType deviceType);

    void deviceProviderSearchDone(ProviderType provider);
}
