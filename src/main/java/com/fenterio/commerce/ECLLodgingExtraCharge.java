package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLodgingChargeReason;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Helper class to indicate extra charges item data of a lodging transaction. The following object
 * is not immutable and users can change the data or create objects using this class without using the Builder
 * Pattern Class {@link ECLLodgingExtraCharge.Builder}.
 *
 * @since 7.0.0
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public class ECLLodgingExtraCharge {
    @JsonProperty("reason")
    private ECLLodgingChargeReason reason;

    /**
     * May be null; only reason is required by the builder. The no-arg constructor and JSON leave
     * both fields unchecked.
     */
    @JsonProperty("total")
    private ECLMoney total;

    /**
     * Creates an instance with no extra charge details
     */
    public ECLLodgingExtraCharge() {
    }

    /**
     * The builder already holds a copied total, but repeated builds from one builder share that
     * copy.
     */
    private ECLLodgingExtraCharge(Builder builder) {
        this.reason = builder.reason;
        this.total = builder.total;
    }

    public ECLLodgingChargeReason getReason() {
        return reason;
    }

    public ECLMoney getTotal() {
        return total;
    }

    /**
     * Builder pattern for creating a ECLLodgingExtraCharge
     */
    public static class Builder {
        private ECLLodgingChargeReason reason;
        private ECLMoney total;

        /**
         * The reason for the extra charge.
         *
         * @param reason LodgingChargeReason
         * @return Builder
         */
        public Builder reason(ECLLodgingChargeReason reason) {
            this.reason = reason;
            return this;
        }

        /**
         * The total of the extra charge, expressed in the currency of payment.
         *
         * @param total charge total
         * @return Builder
         */
        public Builder total(ECLMoney total) {
            // Copies the money, so later changes to the caller's object do not reach this charge.
            this.total = total != null ? new ECLMoney(total.getCurrencyCode(), total.getAmount()) : null;
            return this;
        }

        /**
         * Creates an extra charge object, or null if no reason was set
         *
         * @return ECLLodgingExtraCharge object
         */
        public ECLLodgingExtraCharge build() {
            // Without a reason the result is null, not an exception, even when a total was set.
            // Check before adding it to a list of charges.
            if (reason == null) {
                return null;
            }
            return new ECLLodgingExtraCharge(this);
        }

    }
}
