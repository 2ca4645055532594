package com.fenterio.commerce;

/**
 * Represents an Original Credit Transaction (OCT) Funding transaction.
 * <p>
 *      This class configures a {@link ECLTransactionType#OCT_FUNDING} transaction request.
 *
 * @see com.fenterio.commerce.Transaction
 */
public class OctFundingTransaction extends Transaction implements ECLOctFundingTransactionInterface
{

    /**
     * The transaction type is fixed, and this class holds no amount.
     */
    public OctFundingTransaction()
    {
        super(ECLTransactionType.OCT_FUNDING);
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

    /**
     * Receipts are never supported for this type, so this always returns an error rather than
     * null.
     */
    @Override
    public ECLCommerceError checkReceiptSupport()
    {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSupportedForOctFunding);
    }

}
