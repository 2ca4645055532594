package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Passed to the ECLCardReaderTransactionDetails constructor and kept unchanged for the
 * transaction.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
public enum ECLCardReaderTransactionOrigin
{
    /**
     * The transaction is processed on demand.
     */
    ON_DEMAND,
    /**
     * The transaction is processed through the payment gateway.
     */
    PAYMENT_GATEWAY
}
