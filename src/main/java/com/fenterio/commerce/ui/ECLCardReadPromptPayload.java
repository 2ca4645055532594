/*
 * Carries the card entry types opened for a card read and the transaction amount. The no-argument
 * constructor leaves both null, and the other one stores the given set without copying it.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;

public class ECLCardReadPromptPayload {
    public final EnumSet<ECLCardEntryType> openedCardEntryTypes;
    public final ECLMoney transactionAmount;

    public ECLCardReadPromptPayload() {
        this.openedCardEntryTypes = null;
        this.transactionAmount = null;
    }

    public ECLCardReadPromptPayload(EnumSet<ECLCardEntryType> openedCardEntryTypes, ECLMoney transactionAmount) {
        this.openedCardEntryTypes = openedCardEntryTypes;
        this.transactionAmount = transactionAmount;
    }
}
