package com.fenterio.terminal.ingenico.transaction;

/**
 * The states of the configuration checker, which checks the reader's configuration before a
 * transaction, in the order it runs them.
 */
public enum ConfigurationCheckerFlowState {
    NOT_STARTED,
    CHECK_FOR_SESSION_KEYS,
    CHECK_FOR_US_COMMON_DEBIT_SETTINGS,
    CHECK_FOR_US_COMMON_DEBIT_SETTINGS_DX8000,
    UPDATE_MANUAL_ENTRY_ON_DX8000,
    FINALIZED
}
