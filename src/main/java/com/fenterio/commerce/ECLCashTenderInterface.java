package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * A cash tender: the amount the customer hands over.
 */
public interface ECLCashTenderInterface extends ECLTenderInterface {
    ECLMoney getAmountTendered();

    void setAmountTendered(ECLMoney amountTendered);
}
