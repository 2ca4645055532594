package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Tip adjustment objects used in ECLTransactions.
 *
 * @see ECLTransactionInterface
 */
public interface ECLTipAdjustTransactionInterface extends ECLTransactionInterface {
    /**
     * These add only two accessors to the inherited transaction contract.
     */
    ECLMoney getTipAmount();
    boolean isIssuerVerify();
}
