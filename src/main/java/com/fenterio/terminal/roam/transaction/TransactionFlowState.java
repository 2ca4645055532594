package com.fenterio.terminal.roam.transaction;

/**
 * Each flow state class of the ROAM transaction flow reports one of these from getFlowState().
 */
public enum TransactionFlowState {
    NOT_STARTED,
    CARD_READER_INIT,
    CARD_READER_TRANSACTION,
    RESTART_CARD_READ,
    EMV_TXN_REMOVE_CARD_INITIALLY,
    TXN_AUTH_REQUEST,
    TXN_AUTH_RESPONSE,
    EMV_TXN_AUTH_REQUEST,
    EMV_TXN_AUTH_WAITING_RESPONSE,
    EMV_TXN_AUTH_RESPONSE,
    EMV_TXN_AUTH_CONFIRMATION,
    CARDHOLDER_VERIFICATION,
    EMV_TXN_COMPLETE,
    EMV_TXN_FAILED,
    EMV_TXN_REMOVE_CARD,
    FINALIZED
}
