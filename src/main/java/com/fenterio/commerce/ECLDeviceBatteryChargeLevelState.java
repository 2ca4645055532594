/*
 * Battery charge level; with UNSET, a status refresh sends no power event.
 */
package com.fenterio.commerce;

public enum ECLDeviceBatteryChargeLevelState {
    UNSET,
    UNKNOWN,
    CRITICAL,
    LOW,
    GOOD,
    FULL
}
