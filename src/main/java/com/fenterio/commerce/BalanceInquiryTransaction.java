/*
 * Balance inquiry transaction, created with type BALANCE_INQUIRY, that needs no discount, gratuity
 * or tax and no statement on partial approval.
 */
package com.fenterio.commerce;

public class BalanceInquiryTransaction extends Transaction implements ECLBalanceInquiryTransactionInterface {
    public BalanceInquiryTransaction() {
        super(ECLTransactionType.BALANCE_INQUIRY);
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }
}
