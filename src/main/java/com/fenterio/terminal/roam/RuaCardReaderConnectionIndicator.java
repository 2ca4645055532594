package com.fenterio.terminal.roam;

/**
 * Whether the card reader is connected, as last reported.
 */
public enum RuaCardReaderConnectionIndicator {
    UNSET,
    CONNECTED,
    DISCONNECTED
}
