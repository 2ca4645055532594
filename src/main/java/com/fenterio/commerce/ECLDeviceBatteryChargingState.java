/*
 * How the battery is charging; a refresh reports UNSET when no case matches.
 */
package com.fenterio.commerce;

public enum ECLDeviceBatteryChargingState {
    UNSET,
    UNKNOWN,
    DISCHARGING,
    CHARGING,
    CHARGING_USB,
    CHARGING_AC
}
