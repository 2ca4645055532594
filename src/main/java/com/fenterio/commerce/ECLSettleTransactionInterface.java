package com.fenterio.commerce;

/**
 * A transaction that settles the current batch.
 */
public interface ECLSettleTransactionInterface extends ECLTransactionInterface {
}
