package com.fenterio.terminal.roam;

/**
 * Battery charging state of the card reader, as last reported.
 */
public enum RuaCardReaderBatteryChargingState {
    UNSET,
    CHARGING,
    CHARGING_USB,
    CHARGING_AC,
    DISCHARGING,
    UNKNOWN
}
