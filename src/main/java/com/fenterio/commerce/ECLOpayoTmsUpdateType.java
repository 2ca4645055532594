package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * This indicates the type of update to be performed.
 *
 */
@SupportedSince(Version = "5.2.0")
public enum ECLOpayoTmsUpdateType {

    /**
     * Indicates no update is needed
     */
    NONE,

    /**
     * Indicates that a normal update must be performed
     */
    NORMAL,

    /**
     * Indicates that a full update must be performed
     */
    FULL;

    /**
     * The method identifies the update types that can be requested by the SDK.
     */
    public static boolean isValidUpdateType(ECLOpayoTmsUpdateType type) {
        // NONE and null both give false; only an actual NORMAL or FULL update counts as
        // requestable.
        return (type == ECLOpayoTmsUpdateType.NORMAL || type == ECLOpayoTmsUpdateType.FULL);
    }
}
