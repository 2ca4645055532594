package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.EnumSet;

/**
 * Passes a provider's search reports on to the listener only while the search it was created for
 * is still the current search of the devices; reports of a stopped or replaced search are dropped.
 */
class DeviceProviderSearchingListenerFilter<ProviderType> implements DeviceProviderSearchingListener<ProviderType> {
    private final int searchId;
    private final Devices<?> devices;
    private final DeviceProviderSearchingListener<ProviderType> listener;

    DeviceProviderSearchingListenerFilter(int searchId, Devices<?> devices, DeviceProviderSearchingListener<ProviderType> listener) {
        this.searchId = searchId;
        this.devices = devices;
        this.listener = listener;
    }

    private boolean isCurrentSearch() {
        return devices.getSearchId() == searchId;
    }

    @Override
    public Context getApplicationContext() {
        return listener.getApplicationContext();
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
        if (isCurrentSearch()) {
            listener.uponSearchingDevices(connectionTypes);
        }
    }

    @Override
    public void deviceProviderSearchFound(ProviderType provider, String deviceName, ECLConnectionType connectionType, ECLDeviceType deviceType) {
        if (isCurrentSearch()) {
            listener.deviceProviderSearchFound(provider, deviceName, connectionType, deviceType);
        }
    }

    @Override
    public void deviceProviderSearchDone(ProviderType provider) {
        if (isCurrentSearch()) {
            listener.deviceProviderSearchDone(provider);
        }
    }
}
