/*
 * Holds one card-reader transaction: the details given at construction, which cannot be
 * reassigned, and an outcome that stays null until setOutcome is called and can be replaced by
 * later calls.
 */
package com.fenterio.commerce;

public class CardReaderTransaction implements ECLCardReaderTransactionInterface {
    private ECLCardTransactionOutcome outcome;
    private final ECLCardReaderTransactionDetails details;

    public CardReaderTransaction(ECLCardReaderTransactionDetails details) {
        this.details = details;
    }

    @Override
    public ECLCardReaderTransactionDetails getDetails() {
        return this.details;
    }

    public void setOutcome(ECLCardTransactionOutcome outcome) {
        this.outcome = outcome;
    }

    public ECLCardTransactionOutcome getOutcome() {
        return this.outcome;
    }
}
