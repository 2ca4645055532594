package com.alnolix.rba_sdk;

/*
 * Stand-in for the RBA SDK's message ids of the card reader maker (the SDK can't be had here):
 * the messages the project sends to a reader, and the answers a reader sends back under the same
 * id. Only the ids the project uses.
 */
public enum MESSAGE_ID {
    M00_OFFLINE,
    M03_SET_SESSION_KEY,
    M04_SET_PAYMENT_TYPE,
    M07_UNIT_DATA,
    M08_HEALTH_STAT,
    M13_AMOUNT,
    M14_SET_TXN_TYPE,
    M15_SOFT_RESET,
    M20_SIGNATURE,
    M21_NUMERIC_INPUT,
    M23_CARD_READ,
    M24_FORM_ENTRY,
    M27_ALPHA_INPUT,
    M28_SET_VARIABLE,
    M29_GET_VARIABLE,
    M31_PIN_ENTRY,
    M33_00_EMV_TRANSACTION_INITIATION,
    M33_01_EMV_STATUS,
    M33_03_EMV_AUTHORIZATION_REQUEST,
    M33_04_EMV_AUTHORIZATION_RESPONSE,
    M33_05_EMV_AUTHORIZATION_CONFIRMATION,
    M33_12_EMV_EXTERNAL_AID_SELECT,
    M51_BEEP,
    M60_CONFIGURATION_WRITE,
    M61_CONFIGURATION_READ,
    M70_UPDATE_FORM_ELEMENT,
    M80_MAC_CALCULATION,
    M97_REBOOT;

    /** The message number as it starts the names of its parameters, e.g. "P60" for M60. */
    String parameterPrefix() {
        return "P" + name().substring(1, name().indexOf('_', 4) == 6 ? 6 : 3);
    }
}
