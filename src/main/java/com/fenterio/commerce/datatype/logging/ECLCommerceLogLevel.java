package com.fenterio.commerce.datatype.logging;

/**
 * Log levels of the SDK, from the most to the least verbose. A level is enabled when it is at
 * least as severe as the configured one.
 */
public enum ECLCommerceLogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    public static boolean isEnabled(ECLCommerceLogLevel level, ECLCommerceLogLevel configuredLevel) {
        if (level == null || configuredLevel == null) {
            return false;
        }
        return level.ordinal() >= configuredLevel.ordinal();
    }
}
