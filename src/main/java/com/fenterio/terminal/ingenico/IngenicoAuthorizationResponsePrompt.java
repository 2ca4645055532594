package com.fenterio.terminal.ingenico;

/**
 * What the reader shows the cardholder for the gateway's answer.
 */
public enum IngenicoAuthorizationResponsePrompt {
    APPROVED,
    DECLINED,
    REENTER_PIN
}
