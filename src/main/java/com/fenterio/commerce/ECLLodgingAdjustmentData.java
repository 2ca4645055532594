package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLodgingChargeReason;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Helper class to indicate adjustment data of a lodging transaction.
 * The following object is not immutable and users can change the data or create objects using
 * this class without using the Builder Pattern Class {@link ECLLodgingAdjustmentData.Builder}.
 *
 * @since 7.0.0
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public class ECLLodgingAdjustmentData {
    /**
     * Jackson writes the fields directly, so values read from JSON skip the builder's checks.
     */
    @JsonProperty("reason")
    private ECLLodgingChargeReason reason;
    /**
     * -1 means no override. Both the no-arg constructor and the builder start from it, while JSON
     * can still supply zero or negatives.
     */
    @JsonProperty("remainingDurationOfStay")
    private int remainingDurationOfStay = -1;


    /**
     * Creates an instance with no adjustment details
     */
    public ECLLodgingAdjustmentData() {
    }

    private ECLLodgingAdjustmentData(Builder builder) {
        this.reason = builder.reason;
        this.remainingDurationOfStay = builder.remainingDurationOfStay;
    }

    public ECLLodgingChargeReason getReason() {
        return reason;
    }

    public int getRemainingDurationOfStay() {
        return remainingDurationOfStay;
    }

    /**
     * build never returns null; no field is required, unlike ECLLodgingData.
     */
    public static class Builder {
        private ECLLodgingChargeReason reason;
        private int remainingDurationOfStay = -1;

        /**
         * Set the reason code for the adjustment.
         *
         * @param reason Reason Code for the adjustment
         * @return The builder so more data can be added to the object
         */
        public Builder reason(ECLLodgingChargeReason reason) {
            this.reason = reason;
            return this;
        }

        /**
         * This method is used to override the guest's remaining length of stay.
         * By default the field is set to -1; values that are not positive are ignored.
         * @param remainingDurationOfStay Set to a positive value to override the remaining length of stay.
         *
         * @return The builder so more data can be added to the object
         */
        public Builder remainingDurationOfStay(int remainingDurationOfStay) {
            // Zero or negative leaves the previous value, so a positive value once set cannot be
            // reset to -1 through the builder.
            if (remainingDurationOfStay > 0) {
                this.remainingDurationOfStay = remainingDurationOfStay;
            }

            return this;
        }

        /**
         * Allows to return the lodging adjustment data object
         *
         * @return The ECLLodgingAdjustmentData object
         */
        public ECLLodgingAdjustmentData build() {
            return new ECLLodgingAdjustmentData(this);
        }
    }

}
