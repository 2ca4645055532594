package com.fenterio.commerce;

import java.util.EnumSet;

/**
 * How a device is attached: by cable or over the air
 */
public enum ECLDeviceConnectionType {
    WIRED,
    WIRELESS;

    public static EnumSet<ECLDeviceConnectionType> enumSetForAll() {
        return EnumSet.allOf(ECLDeviceConnectionType.class);
    }
}
