/*
 * Mutable request for an amount check carrying a transaction type, a final amount and a flag for
 * resetting the card reader. The initializer sets both references to null, and the flag starts
 * false. The flag has a setter but no getter here.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoAmountVerificationRequest {
    private IngenicoTransactionType transactionType;
    private ECLMoney finalAmount;
    private boolean resetCardReader;

    {
        transactionType = null;
        finalAmount = null;
    }
    
    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public IngenicoTransactionType getTransactionType() {
        return this.transactionType;
    }

    public void setFinalAmount(ECLMoney finalAmount) {
        this.finalAmount = finalAmount;
    }

    public ECLMoney getFinalAmount() {
        return this.finalAmount;
    }

    public void setResetCardReader(boolean reset) {
        this.resetCardReader = reset;
    }
}
