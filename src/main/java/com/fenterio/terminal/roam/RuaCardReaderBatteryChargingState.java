package com.fenterio.terminal.roam;

/**
 * Battery charging state of the card reader, as last reported.
 */
public enum RuaCardReaderBatteryChargingState {
    UNSET
}
