package com.fenterio.terminal.ingenico;

/**
 * The PIN encryption the terminal is configured for.
 */
public enum PinEncryptionMethod {
    Unset,
    DUKPT,
    MasterSession
}
