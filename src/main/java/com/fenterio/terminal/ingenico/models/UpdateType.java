package com.fenterio.terminal.ingenico.models;

/**
 *  Different Ingenico update types that this wrapper supports.
 */
public enum UpdateType {
    FIRMWARE,
    FIRMWARE_PATCH,
    FENTERIO,
    FENTERIO_ADDITIONAL_REBOOT,
    CUSTOM,
    BMS_UPDATE,
    BMS_REGISTRATION,
    CONFIG_WRITE,
}
