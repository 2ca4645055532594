/*
 * Holds the amount put to the cardholder, its transaction type and whether it was confirmed, each
 * set once in the constructor.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Result of asking the cardholder on the card reader to confirm an amount.
 */
public class ECLCardReaderAmountConfirmationResult {
    private final ECLMoney amount;
    private final ECLTransactionType transactionType;
    private final boolean confirmed;

    /**
     * All three values are stored as given, with no null check, so getAmount and
     * getTransactionType return null if null was passed.
     */
    public ECLCardReaderAmountConfirmationResult(ECLMoney amount, ECLTransactionType transactionType, boolean confirmed) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.confirmed = confirmed;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public ECLTransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
