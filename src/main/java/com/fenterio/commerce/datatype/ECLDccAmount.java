/*
 * Holds a base amount as an ECLMoney next to a cardholder amount that arrives as text with its
 * currency. Jackson builds it through the annotated constructor, which derives the numeric
 * cardholder amount from that text once, so every getter only returns stored values.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@SupportedSince(Version = "6.5.0")
public class ECLDccAmount {
    @JsonProperty("baseAmount")
    private final ECLMoney baseAmount;

    @JsonProperty("cardholderAmountString")
    private final String cardholderAmountString;

    /**
     * Not taken as a constructor argument; the constructor derives it from the amount string and
     * currency.
     */
    @JsonProperty("cardholderAmount")
    private final long cardholderAmount;

    @JsonProperty("cardholderCurrency")
    private final String cardholderCurrency;


    @JsonCreator
    public ECLDccAmount(@JsonProperty("baseAmount") ECLMoney baseAmount,
                        @JsonProperty("cardholderAmountString") String cardholderAmountString,
                        @JsonProperty("cardholderCurrency") String cardholderCurrency) {
        this.baseAmount = baseAmount;
        this.cardholderAmountString = cardholderAmountString;
        this.cardholderCurrency = cardholderCurrency;
        // The conversion uses both the text and the currency code, so it runs after both arguments
        // are known. Null or badly formed text is handled by ECLMoneyUtil.
        this.cardholderAmount = ECLMoneyUtil.convertStringToAmount(cardholderAmountString, cardholderCurrency);
    }

    public ECLMoney getBaseAmount() {
        return baseAmount;
    }

    public String getCardholderAmountString() {
        return cardholderAmountString;
    }

    public long getCardholderAmount() {
        return cardholderAmount;
    }

    public String getCardholderCurrency() {
        return cardholderCurrency;
    }
}
