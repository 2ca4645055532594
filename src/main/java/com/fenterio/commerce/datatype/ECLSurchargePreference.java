/*
 * Holds a card surcharge setting, whether credit surcharging is allowed and at what percent, as an
 * immutable value assembled through the nested Builder. Builder setters take booleans, strings,
 * doubles or BigDecimal and can be called in any order before build(). build() then returns a
 * disabled preference, a full one, or null when surcharging is allowed without a percent.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * This class represents the preferences related to surcharging
 */
public class ECLSurchargePreference {

    @JsonProperty("isCreditSurchargeAllowed")
    private final boolean creditSurchargeAllowed;

    @JsonProperty("creditSurchargePercent")
    private final BigDecimal creditSurchargePercent;

    /**
     * Gives the disabled form, false with no percent, which build() returns whenever surcharging
     * is off, dropping any percent set on the builder.
     */
    private ECLSurchargePreference() {
        this.creditSurchargeAllowed = false;
        this.creditSurchargePercent = null;
    }

    private ECLSurchargePreference(Builder builder) {
        this.creditSurchargeAllowed = builder.creditSurchargeAllowed;
        this.creditSurchargePercent = builder.creditSurchargePercent;
    }

    @JsonIgnore
    public boolean isCreditSurchargeAllowed() {
        return creditSurchargeAllowed;
    }

    @JsonIgnore
    public BigDecimal getCreditSurchargePercent() {
        return creditSurchargePercent;
    }

    public static class Builder {

        private boolean creditSurchargeAllowed;

        private BigDecimal creditSurchargePercent;

        public Builder() {
        }

        public Builder allowCreditSurcharge(boolean allow) {
            this.creditSurchargeAllowed = allow;
            return this;
        }

        /**
         * Only the whole string Y, in either case, enables surcharging; for example yes or N both
         * give false, as do null and empty.
         */
        public Builder allowCreditSurcharge(String allow) {
            if(allow == null || allow.isEmpty()) {
                this.creditSurchargeAllowed = false;
            } else {
                this.creditSurchargeAllowed = (allow.toUpperCase().compareTo("Y") == 0);
            }

            return this;
        }

        public Builder creditSurchargePercent(BigDecimal percent) {
            creditSurchargePercent = percent;
            return this;
        }

        public Builder creditSurchargePercent(double percent) {
            this.creditSurchargePercent = BigDecimal.valueOf(percent);
            return this;
        }

        /**
         * Text goes through Double.parseDouble and then BigDecimal.valueOf, so 3.5 becomes 3.5;
         * null, empty or unparseable text keeps whatever percent was set before.
         */
        public Builder creditSurchargePercent(String percent) {
            if(percent != null && !percent.isEmpty()) {
                try {
                    double percentValue = Double.parseDouble(percent);
                    this.creditSurchargePercent = BigDecimal.valueOf(percentValue);
                } catch(Exception e) {
                    // unparseable values leave the percent unchanged
                }
            }

            return this;
        }

        /**
         * Callers must handle a null result: allowCreditSurcharge(true) with no percent set yields
         * null rather than an object.
         */
        public ECLSurchargePreference build() {
            if(!creditSurchargeAllowed) {
                // if the surcharge isn't allowed then we don't need a rate object
                return new ECLSurchargePreference();
            } else if(this.creditSurchargePercent == null) {
                // if the surcharge is enabled then we need the rate too
                return null;
            }

            return new ECLSurchargePreference(this);
        }

    }

}
