/*
 * Holds the dynamic currency conversion data for a card as a value object with getters only.
 * Jackson fills the annotated private fields by property name after calling the no-argument
 * constructor, and the nine-argument constructor lets code build one directly. Amounts and
 * currencies are kept as strings, while the conversion rate and markup are kept as BigDecimal.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * Contains DCC related data for a card.
 **/
@SupportedSince(Version = "6.5.0")
public class ECLDccEligibilityInfo {

    /**
     * Only deserialization sets this field; the argument constructor has no parameter for it, so
     * it stays null on that path.
     */
    @JsonProperty("hsmCardToken")
    private String hsmCardToken;
    @JsonProperty("dccToken")
    private String dccToken;
    @JsonProperty("cardholderAmount")
    private String cardholderAmount;
    @JsonProperty("cardholderCurrency")
    private String cardholderCurrency;
    @JsonProperty("merchantAmount")
    private String merchantAmount;
    @JsonProperty("merchantCurrency")
    private String merchantCurrency;
    @JsonProperty("dccConversionRate")
    private BigDecimal dccConversionRate;
    @JsonProperty("dccMarkupPercent")
    private BigDecimal dccMarkupPercent;
    @JsonProperty("dccRateProvider")
    private String dccRateProvider;
    @JsonProperty("dccAmount")
    private ECLDccAmount dccAmount;

    /**
     * Jackson's entry point: every field starts null until the annotated fields are written from
     * JSON.
     */
    public ECLDccEligibilityInfo() {
    }

    /**
     * Sets every field except hsmCardToken, in the order the getters below appear.
     */
    public ECLDccEligibilityInfo(String dccToken,
                                 String cardholderAmount,
                                 String cardholderCurrency,
                                 String merchantAmount,
                                 String merchantCurrency,
                                 BigDecimal dccConversionRate,
                                 BigDecimal dccMarkupPercent,
                                 String dccRateProvider,
                                 ECLDccAmount dccAmount) {
        this.dccToken = dccToken;
        this.cardholderAmount = cardholderAmount;
        this.cardholderCurrency = cardholderCurrency;
        this.merchantAmount = merchantAmount;
        this.merchantCurrency = merchantCurrency;
        this.dccConversionRate = dccConversionRate;
        this.dccMarkupPercent = dccMarkupPercent;
        this.dccRateProvider = dccRateProvider;
        this.dccAmount = dccAmount;
    }

    public String getDccToken() {
        return dccToken;
    }

    public String getCardholderAmount() {
        return cardholderAmount;
    }

    public String getCardholderCurrency() {
        return cardholderCurrency;
    }

    public String getMerchantAmount() {
        return merchantAmount;
    }

    public String getMerchantCurrency() {
        return merchantCurrency;
    }

    /**
     * BigDecimal keeps the rate's decimal digits as parsed, without binary floating-point
     * rounding.
     */
    public BigDecimal getDccConversionRate() {
        return dccConversionRate;
    }

    public BigDecimal getDccMarkupPercent() {
        return dccMarkupPercent;
    }

    public String getDccRateProvider() {
        return dccRateProvider;
    }

    public ECLDccAmount getDccAmount() {
        return dccAmount;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getHsmCardToken() { return hsmCardToken; }

}
