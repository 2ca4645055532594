package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

/**
 *  The ECLSettleTransactionOutcome class represents the outcome of a transaction that may settle batches.
 */
public class ECLSettleTransactionOutcome extends ECLTransactionOutcome
{
    /**
     * Counts are kept as the strings they were set with; nothing in this class parses or checks
     * them, and null means not set.
     */
    protected String settleTransactionCount;
    /**
     * Amounts use the negative-capable money type because they are sales minus refunds, which can
     * go below zero; the getters hand them out as ECLMoney.
     */
    protected ECLMoneySupportingNegativeMoney settleTransactionAmount;

    protected String settleGiftCardCount;
    protected ECLMoneySupportingNegativeMoney settleGiftCardAmount;

    /**
     * <p>Generic builder for {@code ECLSettleTransactionOutcome} from a {@link ECLTransactionOutcome}., extended in
     * other Outcomes, using the self-reference technique.</p>
     * <p>
     * EX: public class ECLMyOutcome extends ECLTransactionOutcome
     * {
     *      protected ECLMyOutcome(final GenericBuilder builder) { super(builder); }
     *
     *      public static class Builder extends GenericBuilder<ECLMyOutcome.Builder>
     *      {
     *          // constructor for Builder
     *          public Builder() {} or public Builder(final ...) {}
     *
     *          @Override
     *          public ECLMyOutcome.Builder self()
     *          {
     *              return this;
     *          }
     *
     *          @Override
     *          public ECLMyOutcome build()
     *          {
     *              if(!validateParameters())
     *                  return null;
     *
     *              return new ECLMyOutcome(this);
     *          }
     *      }
     * }
     */
    public static abstract class GenericBuilder<T extends GenericBuilder<T>> extends ECLTransactionOutcome.GenericBuilder<T>
    {
        /**
         * These mirror the outcome's settle fields one for one; every constructor below copies all
         * four, so a new field must be added in each of them.
         */
        protected String settleTransactionCount;
        protected ECLMoneySupportingNegativeMoney settleTransactionAmount;

        protected String settleGiftCardCount;
        protected ECLMoneySupportingNegativeMoney settleGiftCardAmount;

        /**
         * Sets the total number of credit/debit transactions settled during batch settlement (if any).
         *
         * @param settleTransactionCount    Total number of transactions settled in the batch.
         * @return                          T extends GenericBuilder
         */
        public T settleTransactionCount(final String settleTransactionCount)
        {
            this.settleTransactionCount = settleTransactionCount;
            return self();
        }

        /**
         * Sets the total amount of credit/debit sales and refunds that was settled for the batch.
         *
         * @param settleTransactionAmount   Total amount of credit/debit sales minus refunds
         * @return                          T extends GenericBuilder
         */
        public T settleTransactionAmount(final ECLMoneySupportingNegativeMoney settleTransactionAmount)
        {
            this.settleTransactionAmount = settleTransactionAmount;
            return self();
        }

        /**
         * Sets the total number of gift card transactions settled during batch settlement (if any).
         *
         * @param settleGiftCardCount       Total number of gift card transactions settled.
         * @return                          T extends GenericBuilder
         */
        public T settleGiftCardCount(final String settleGiftCardCount)
        {
            this.settleGiftCardCount = settleGiftCardCount;
            return self();
        }

        /**
         * Sets the total amount of gift card transactions that was settled for the batch.
         *
         * @param settleGiftCardAmount      Total amount of gift card sales minus refunds
         * @return                          T extends GenericBuilder
         */
        public T settleGiftCardAmount(final ECLMoneySupportingNegativeMoney settleGiftCardAmount)
        {
            this.settleGiftCardAmount = settleGiftCardAmount;
            return self();
        }

        /**
         * The abstract build method.
         *
         * @return      ECLSettleTransactionOutcome
         */
        @Override
        public abstract ECLSettleTransactionOutcome build();
    }

    public static final class Builder extends GenericBuilder<Builder>
    {
        /**
         * Default constructor for a ECLSettleTransactionOutcome Builder.
         */
        public Builder() {}

        /**
         * Returns this Builder.
         *
         * @return      this
         */
        @Override
        public Builder self()
        {
            return this;
        }

        /**
         * Return ECLSettleTransactionOutcome, or null if the parameters are not valid.
         *
         * @return      ECLSettleTransactionOutcome
         */
        @Override
        public ECLSettleTransactionOutcome build()
        {
            // build returns null instead of throwing when validateParameters fails, so callers
            // must check for null.
            if(!validateParameters())
                return null;

            return new ECLSettleTransactionOutcome(this);
        }

        /**
         * Returns a new ECLSettleTransactionOutcome based on the values in the given transaction outcome.
         *
         * @param base  ECLTransactionOutcome
         * @return      ECLSettleTransactionOutcome
         */
        public ECLSettleTransactionOutcome buildBasedOn(final ECLTransactionOutcome base) { return new ECLSettleTransactionOutcome(base, this); }
    }

    /**
     * Initializes a ECLSettleTransactionOutcome from the GenericBuilder.
     *
     * @param builder   GenericBuilder
     */
    protected ECLSettleTransactionOutcome(final GenericBuilder builder)
    {
        // The superclass builder supplies the common outcome state; the settle values and error
        // are then copied from this builder.
        super(builder);

        this.settleTransactionCount = builder.settleTransactionCount;
        this.settleTransactionAmount = builder.settleTransactionAmount;
        this.settleGiftCardCount = builder.settleGiftCardCount;
        this.settleGiftCardAmount = builder.settleGiftCardAmount;

        this.error = builder.error;
    }

    /**
     * Initializes a ECLSettleTransactionOutcome from another ECLSettleTransactionOutcome.
     *
     * @param outcome   ECLSettleTransactionOutcome
     */
    protected ECLSettleTransactionOutcome(final ECLSettleTransactionOutcome outcome)
    {
        // This is a shallow copy: both outcomes share the same money objects.
        super(outcome);

        this.settleTransactionCount = outcome.settleTransactionCount;
        this.settleTransactionAmount = outcome.settleTransactionAmount;
        this.settleGiftCardCount = outcome.settleGiftCardCount;
        this.settleGiftCardAmount = outcome.settleGiftCardAmount;

        this.error = outcome.error;
    }

    /**
     * Initializes a ECLSettleTransactionOutcome from any given ECLTransactionOutcome and the builder's values.
     *
     * @param base      ECLTransactionOutcome
     * @param builder   ECLSettleTransactionOutcome.GenericBuilder
     */
    protected ECLSettleTransactionOutcome(final ECLTransactionOutcome base, final GenericBuilder builder)
    {
        // The common state comes from base, but the settle values and error come from the builder,
        // so any error already on base is replaced by the builder's.
        super(base);

        this.settleTransactionCount = builder.settleTransactionCount;
        this.settleTransactionAmount = builder.settleTransactionAmount;
        this.settleGiftCardCount = builder.settleGiftCardCount;
        this.settleGiftCardAmount = builder.settleGiftCardAmount;

        this.error = builder.error;
    }

    /**
     * Returns a successful state (null) if the outcome's authorization result was SCHEDULED_FOR_SETTLEMENT.
     *
     * @return      ECCError
     */
    @Override
    public ECCError successful()
    {
        // Only SCHEDULED_FOR_SETTLEMENT counts as success; EMPTY_BATCH and every other result give
        // ECLTransactionNotApproved.
        if(isScheduledForSettlement())
            return null;

        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotApproved);
    }

    /**
     * Returns {@code true} if the authorization result was set to {@code ECLTransactionAuthorizationResult.SCHEDULED_FOR_SETTLEMENT}.
     *
     * @return      true | false
     */
    public boolean isScheduledForSettlement()
    {
        return getAuthorizationResult() == ECLTransactionAuthorizationResult.SCHEDULED_FOR_SETTLEMENT;
    }

    /**
     * Returns {@code true} if the authorization result was set to {@code ECLTransactionAuthorizationResult.EMPTY_BATCH}.
     *
     * @return      true | false
     */
    public boolean isEmptyBatch()
    {
        // An empty batch is still reported as not approved by successful(), so callers that accept
        // empty batches must check this first.
        return getAuthorizationResult() == ECLTransactionAuthorizationResult.EMPTY_BATCH;
    }

    /**
     * Returns the total number of credit/debit transactions settled during batch settlement (if any).
     *
     * @return      String
     */
    public String getSettleTransactionCount()
    {
        return settleTransactionCount;
    }

    /**
     * Returns the total amount of credit/debit sales and refunds that was settled for the batch.
     *
     * @return      ECLMoney
     */
    public ECLMoney getSettleTransactionAmount()
    {
        return settleTransactionAmount;
    }

    /**
     * Returns the total number of gift card transactions settled during batch settlement (if any).
     *
     * @return      String
     */
    public String getSettleGiftCardCount()
    {
        return settleGiftCardCount;
    }

    /**
     * Returns the total amount of gift card transactions that was settled for the batch.
     *
     * @return      ECLMoney
     */
    public ECLMoney getSettleGiftCardAmount()
    {
        return settleGiftCardAmount;
    }

    /**
     * Gets currencyCode.
     *
     * @return currencyCode
     */
    @Override
    public ECLCurrencyCode getCurrencyCode()
    {
        // The currency comes from the settle amounts, not the superclass: the transaction amount
        // wins, then the gift card amount, else UNSET. For example, with no transaction amount and
        // a gift card amount in one currency, that currency is returned.
        ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;

        if(settleTransactionAmount != null)
            currencyCode = settleTransactionAmount.getCurrencyCode();
        else if(settleGiftCardAmount != null)
            currencyCode = settleGiftCardAmount.getCurrencyCode();

        return currencyCode;
    }
}
