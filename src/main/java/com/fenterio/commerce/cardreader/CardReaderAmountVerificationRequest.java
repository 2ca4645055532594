/*
 * Mutable holder for the amount, transaction type and reset flag passed to a card reader amount
 * verification. The shorter constructors chain into the three-argument one, so every instance is
 * built through one assignment path.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLTransactionType;
import com.fenterio.commerce.datatype.ECLMoney;

public class CardReaderAmountVerificationRequest {

    private ECLMoney amount;
    private ECLTransactionType transactionType;
    private boolean resetCardReader;

    public CardReaderAmountVerificationRequest() {
        // The no-argument form yields a null amount and ECLTransactionType.UNKNOWN, and through
        // the chained constructor resetCardReader is false, so the setters must fill in real
        // values.
        this(null, ECLTransactionType.UNKNOWN);
    }

    public CardReaderAmountVerificationRequest(
            ECLMoney amount,
            ECLTransactionType transactionType) {
        // Defaults resetCardReader to false, so a reader reset is requested only through the
        // three-argument constructor or the setter.
        this(amount, transactionType, false);
    }

    public CardReaderAmountVerificationRequest(
            ECLMoney amount,
            ECLTransactionType transactionType,
            boolean resetCardReader) {
        this.amount = amount;
        this.transactionType = transactionType;
        this.resetCardReader = resetCardReader;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }

    public ECLTransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(ECLTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public boolean isResetCardReader() {
        return resetCardReader;
    }

    public void setResetCardReader(boolean resetCardReader) {
        this.resetCardReader = resetCardReader;
    }
}
