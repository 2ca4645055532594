package com.fenterio.terminal.ingenico.models;

/**
 * Whether the reader's configuration (keys, parameters) is known to be current.
 */
public enum ConfigurationState {
    UNKNOWN,
    UP_TO_DATE
}
