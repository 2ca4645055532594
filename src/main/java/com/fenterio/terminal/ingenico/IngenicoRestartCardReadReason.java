package com.fenterio.terminal.ingenico;

/**
 * Why the POS asks the transaction flow to read a card again.
 */
public enum IngenicoRestartCardReadReason {
    /** The cardholder chose, in the app, another card instead of accepting the surcharge. */
    SURCHARGE_CONFIRMATION_IN_APP_CHANGE_CARD
}
