package com.fenterio.commerce;

/**
 * An original credit transaction (OCT) that funds an account.
 */
public interface ECLOctFundingTransactionInterface extends ECLTransactionInterface {
}
