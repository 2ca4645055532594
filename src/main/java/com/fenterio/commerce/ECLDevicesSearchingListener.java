package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * Callbacks of a search for devices.
 */
public interface ECLDevicesSearchingListener {
    /**
     * Tells how the search looks for devices.
     */
    void uponSearchingDevice(ECLConnectionMethod connectionMethod);

    /**
     * A device was found; it may be reported again for another connection type.
     */
    void devicesSearchFound(String name, ECLDeviceConnectionType connectionType);

    void devicesSearchDone(List<ECLDeviceSearchResult> searchResults);
}
