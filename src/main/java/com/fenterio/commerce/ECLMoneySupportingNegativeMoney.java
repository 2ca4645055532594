package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wrapper for the {@code ECLMoney} class to support negative amounts
 */
@SupportedSince(Version = "5.1.0")
public class ECLMoneySupportingNegativeMoney extends ECLMoney {
    /**
     * The sign lives in this flag; ECLMoney stores the amount without its sign.
     */
    @JsonProperty("isNegative")
    private boolean negative;

    /**
     * Create a new instance of {@code ECLMoneySupportingNegativeMoney} using the provided {@code ECLCurrencyCode}
     * and amount.
     * 
     * @param currency
     *            Currency of this amount
     * @param amount
     *            Monetary amount
     * @param negative
     *            {@code true} if {@code amount} should be considered negative, {@code false otherwise}
     * @throws IllegalArgumentException
     */
    @JsonCreator
    public ECLMoneySupportingNegativeMoney(@JsonProperty("currencyCode") ECLCurrencyCode currency,
            @JsonProperty("amount") long amount,
            @JsonProperty("isNegative") boolean negative) throws IllegalArgumentException {
        // The parent constructor may throw IllegalArgumentException; the sign flag is set only
        // after it accepts the amount.
        super(currency, negative && amount < 0 ? -amount : amount);
        this.negative = negative;
    }

    /**
     * Returns true if the amount is actually negative
     * 
     * @return {@code true} if {@code amount} should be considered negative, {@code false otherwise}
     */
    @JsonIgnore
    public boolean isNegative() { return negative; }

    /**
     * Overridden getter for amount
     * 
     * @return Monetary amount, negated if the amount is negative
     */
    @Override
    public long getAmount() {
        long amount = super.getAmount();

        // Applies the sign on every read: amount 1250 with negative true returns -1250; with
        // false, 1250.
        return negative ? amount * -1l : amount;
    }
}
