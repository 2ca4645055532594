/*
 * Jackson builds it through the constructor from the amount key alone, then sets note and lodging
 * data from their own keys. Each of the four requirement checks answers false, whatever the amount
 * or the other fields hold.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Standalone refund transaction: a refund of an amount that is not linked to an earlier
 * transaction, with an optional note and lodging data.
 */
public class StandaloneRefundTransaction extends RefundTransaction implements ECLStandaloneRefundTransactionInterface {

    @JsonProperty("note")
    private String note;

    @JsonProperty("lodgingData")
    private ECLLodgingData lodgingData;

    @JsonCreator
    public StandaloneRefundTransaction(@JsonProperty("amount") ECLMoney amount) {
        // The type is fixed here rather than read from JSON, so every instance is a standalone
        // refund.
        super(ECLTransactionType.STANDALONE_REFUND, amount);
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public ECLLodgingData getLodgingData() {
        return lodgingData;
    }

    @Override
    public void setLodgingData(ECLLodgingData lodgingData) {
        this.lodgingData = lodgingData;
    }

    /**
     * Always false, so callers never need to say whether partial approval is allowed for this
     * refund.
     */
    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }
}
