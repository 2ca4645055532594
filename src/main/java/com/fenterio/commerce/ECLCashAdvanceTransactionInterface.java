package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Cash advance interface.
 *
 * Details of a cash advance transaction.
 */
@SupportedSince(Version = "5.2.0")
public interface ECLCashAdvanceTransactionInterface extends ECLTransactionInterface
{
    /**
     * The amount to request
     */
    ECLMoney getAmount();
}
