/*
 * Carries an OCT money transfer request made of an amount, which may be null, and a reference
 * number. The constructor requires the reference to be present and at most 16 characters long. The
 * currency comes from the amount, and the discount, gratuity, tax and partial approval flags are
 * all false.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Represents an Original Credit Transaction (OCT) Money Transfer transaction.
 * <p>
 *      This class configures a {@link ECLTransactionType#MONEY_TRANSFER_OCT} transaction request.
 *
 * @see com.fenterio.commerce.Transaction
 */
public class OctMoneyTransferTransaction extends Transaction implements ECLOctMoneyTransferTransactionInterface
{

    private final ECLMoney amount;
    private final String octRefNumber;

    public OctMoneyTransferTransaction(ECLMoney amount, String octRefNumber) throws ECLCommerceException
    {
        super(ECLTransactionType.MONEY_TRANSFER_OCT);
        this.amount = amount;
        // A null or empty reference throws ECLTransactionOctRefNumberNotSet. A 17-character
        // reference throws ECLTransactionOctRefNumberTooLong, while exactly 16 characters is
        // accepted.
        if (octRefNumber == null || octRefNumber.isEmpty())
        {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionOctRefNumberNotSet);
        }
        if (octRefNumber.length() > 16)
        {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionOctRefNumberTooLong);
        }
        this.octRefNumber = octRefNumber;
    }

    @Override
    public String getOctRefNumber()
    {
        return octRefNumber;
    }

    @Override
    public ECLMoney getAmount()
    {
        return amount;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode()
    {
        // Returns null instead of failing when no amount was given.
        if (amount != null)
        {
            return amount.getCurrencyCode();
        }
        return null;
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
