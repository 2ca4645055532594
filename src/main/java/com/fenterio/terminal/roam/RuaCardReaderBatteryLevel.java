package com.fenterio.terminal.roam;

/**
 * Battery level of the card reader, as last reported.
 */
public enum RuaCardReaderBatteryLevel {
    UNSET
}
