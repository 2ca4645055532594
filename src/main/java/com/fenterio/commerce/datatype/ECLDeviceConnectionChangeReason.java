/*
 * Reasons for a device connection change; both concrete values leave the cause unknown.
 */
package com.fenterio.commerce.datatype;

public enum ECLDeviceConnectionChangeReason {
    NONE,
    CONNECTED_UNKNOWN,
    DISCONNECTED_UNKNOWN
}
