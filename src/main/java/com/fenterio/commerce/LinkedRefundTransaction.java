/*
 * Models a refund linked to an earlier transaction. It is a RefundTransaction fixed to
 * LINKED_REFUND that also carries the earlier transaction's masked PAN and application ID, a
 * refund amount type and the matching search result. Jackson builds it from the "amount" property
 * through the @JsonCreator constructor. It requires no tax, discount or gratuity, and needs no
 * partial-approval setting.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Linked Refund transaction.
 */
public class LinkedRefundTransaction extends RefundTransaction implements ECLLinkedRefundTransactionInterface {

    @JsonCreator
    public LinkedRefundTransaction(@JsonProperty("amount") ECLMoney amount) {
        super(ECLTransactionType.LINKED_REFUND, amount);
    }

    private String originalTransactionMaskPan;
    private String originalTransactionAid;

    @JsonProperty("refundAmountType")
    private RefundAmountType refundAmountType = RefundAmountType.UNSET;

    /**
     * Holds the search result given to the setter or read from JSON. It is stored as the same
     * reference and is not checked against the masked PAN or application ID fields.
     */
    @JsonProperty("transactionSearchResult")
    private ECLTransactionSearchResult transactionSearchResult;

    public String getOriginalTransactionAid() {return originalTransactionAid;}

    @Override
    public String getOriginalTransactionMaskPan() {
        return originalTransactionMaskPan;
    }

    @Override
    public void setOriginalTransactionMaskPan(final String originalTransactionMaskPan) {
        this.originalTransactionMaskPan = originalTransactionMaskPan;
    }

    public void setOriginalTransactionAid(String aid) {this.originalTransactionAid = aid;}

    @Override
    public void setRefundAmountType(RefundAmountType refundAmountType) {
        this.refundAmountType = refundAmountType;
    }

    public RefundAmountType getRefundAmountType() {
        return refundAmountType;
    }

    public ECLTransactionSearchResult getTransactionSearchResult() {
        return transactionSearchResult;
    }

    public void setTransactionSearchResult(ECLTransactionSearchResult transactionSearchResult) {
        this.transactionSearchResult = transactionSearchResult;
    }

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
