/*
 * Reads surcharge settings from a gateway response and turns them into an ECLSurchargePreference.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
class SurchargeSettings
{
    @JsonProperty("isEnabled")
    private boolean isEnabled;

    @JsonProperty("rate")
    private String rate;

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public BigDecimal getRate()
    {
        // the rate is given as a fraction and returned as a percent
        BigDecimal rate = null;
        try
        {
            // A disabled setting yields null without any parsing. An absent or non-numeric rate
            // makes the BigDecimal constructor throw, and the catch turns that into null as well.
            if (this.isEnabled)
            {
                BigDecimal tempRate = new BigDecimal(this.rate);
                // Moving the point two places converts the fraction to a percent; for example,
                // "0.035" becomes 3.5.
                rate = tempRate.movePointRight(2);
            }
        }
        catch (Exception ex)
        {
            rate = null;
        }

        return rate;
    }

    @JsonIgnore
    public ECLSurchargePreference getSurchargePreference()
    {
        if (this.getRate() != null)
        {
            return new ECLSurchargePreference.Builder().allowCreditSurcharge(true)
                                                               .creditSurchargePercent(this.getRate())
                                                               .build();

        }
        else
        {
            // Reached when no rate parsed, so an enabled setting with an unusable rate still
            // allows surcharging but carries no percent.
            return new ECLSurchargePreference.Builder().allowCreditSurcharge(this.isEnabled).build();
        }
    }
}
