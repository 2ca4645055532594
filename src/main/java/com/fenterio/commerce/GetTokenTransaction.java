/*
 * Defines the get-token transaction. It is fixed to ECLTransactionType.GET_TOKEN, requires no
 * discount, tax or gratuity, and needs no partial-approval setting.
 */
package com.fenterio.commerce;

/**
 * Get Token transaction
 */
public class GetTokenTransaction extends Transaction implements ECLGetTokenTransactionInterface {

    /**
     * Package-private, so only code in this package can create it.
     */
    GetTokenTransaction() {
        super(ECLTransactionType.GET_TOKEN);
    }

    @Override
    public boolean isDiscountRequired() {
        return false;
    }

    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    public boolean isGratuityRequired() {
        return false;
    }

    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return false;
    }
}
