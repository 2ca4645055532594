/*
 * Carries a transaction's surcharge figures as read from JSON, with unknown properties ignored and
 * getters only. PaymentTransaction exposes surchargeTotal, unadjustedRefundableTotal and rate
 * through its own getters but has none for unadjustedTotal, which is read through getSurcharge().
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class Surcharge {
    @JsonProperty("unadjustedTotal")
    private MoneyAmount unadjustedTotal;

    @JsonProperty("unadjustedRefundableTotal")
    private MoneyAmount unadjustedRefundableTotal;

    @JsonProperty("surchargeTotal")
    private MoneyAmount surchargeTotal;

    @JsonProperty("rate")
    private String rate;

    public MoneyAmount getUnadjustedTotal() {
        return unadjustedTotal;
    }

    public MoneyAmount getUnadjustedRefundableTotal() {
        return unadjustedRefundableTotal;
    }

    public MoneyAmount getSurchargeTotal() {
        return surchargeTotal;
    }

    public String getRate() {
        return rate;
    }
}
