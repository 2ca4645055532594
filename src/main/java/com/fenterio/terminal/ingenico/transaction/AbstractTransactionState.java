package com.fenterio.terminal.ingenico.transaction;

/**
 * Empty abstract class with no members; BaseTransactionFlowState does not extend it.
 */
public abstract class AbstractTransactionState {

}
