package com.fenterio.terminal.ingenico.transaction;

/**
 * A step of the EMV authorization exchange (request, response, confirmation) that the transaction
 * flow runs as one of its states.
 */
public abstract class TransactionFlowStep extends BaseTransactionFlowState {
}
