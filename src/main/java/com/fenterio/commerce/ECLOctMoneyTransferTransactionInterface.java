package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * An original credit transaction (OCT) that transfers money, referring to its funding transaction.
 */
public interface ECLOctMoneyTransferTransactionInterface extends ECLTransactionInterface {
    String getOctRefNumber();

    ECLMoney getAmount();
}
