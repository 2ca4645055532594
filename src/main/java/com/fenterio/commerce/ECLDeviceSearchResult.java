package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * A device found by a search: its name and the ways it can be connected.
 */
public class ECLDeviceSearchResult {
    private final String name;
    private final EnumSet<ECLDeviceConnectionType> connectionTypes = EnumSet.noneOf(ECLDeviceConnectionType.class);

    public ECLDeviceSearchResult(String name) {
        this.name = name;
    }

    public void addConnectionType(ECLDeviceConnectionType connectionType) {
        if (connectionType != null) {
            connectionTypes.add(connectionType);
        }
    }

    public String getName() {
        return name;
    }

    public EnumSet<ECLDeviceConnectionType> getConnectionTypes() {
        return EnumSet.copyOf(connectionTypes);
    }
}
