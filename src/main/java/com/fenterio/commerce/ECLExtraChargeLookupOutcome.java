/*
 * Holds the result of an extra charge lookup for a sale: whether a charge applies, its type,
 * amounts, percent, confirmation option, error and custom attributes. Callers fill a Builder
 * through chained setters, some of which parse text, then call build(), which picks the concrete
 * subclass from the extra charge type and from which values are present. Jackson uses the same
 * Builder, so JSON input goes through the same choice and can come back as null. Subclasses supply
 * the amount and percent getters and the detail line used by toString.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson fills a Builder and calls build() instead of writing these fields directly, so a JSON
 * payload with an unrecognized type and no operationResult deserializes to null.
 */
@JsonDeserialize(builder= ECLExtraChargeLookupOutcome.Builder.class)
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.5.0")
public abstract class ECLExtraChargeLookupOutcome {
    @JsonProperty(value = "allowExtraCharge")
    protected final boolean allowExtraCharge;
    @JsonProperty(value = "extraChargePercent")
    protected Double extraChargePercent;
    @JsonProperty(value = "extraChargeAmount")
    private ECLMoney extraChargeAmount;
    @JsonProperty(value = "totalAmount")
    protected final ECLMoney totalAmount;
    @JsonProperty(value = "baseAmount")
    protected final ECLMoney baseAmount;
    @JsonProperty(value = "isBaseAmountDelta")
    protected final boolean baseAmountDelta;
    @JsonProperty(value = "extraChargeConfirmationOption")
    private final ECLExtraChargeConfirmationOption extraChargeConfirmationOption;
    @JsonProperty(value = "extraChargeType")
    protected final ECLExtraChargeType extraChargeType;
    @JsonProperty("operationResult")
    private ECLCommerceError operationResult;
    @JsonProperty("customAttributes")
    private final Map<ECLCommerceAttributeName, String> customAttributes;

    /**
     * Builds a "no charge" outcome that keeps only the type: allowExtraCharge is false and every
     * other field is null or false. Builder.build reaches this through subclass constructors when
     * a charge is not allowed or its required value is missing.
     */
    protected ECLExtraChargeLookupOutcome(ECLExtraChargeType extraChargeType) {
        this.allowExtraCharge = false;
        this.extraChargePercent = null;
        this.extraChargeAmount = null;
        this.totalAmount = null;
        this.baseAmount = null;
        this.baseAmountDelta = false;
        this.extraChargeConfirmationOption = null;
        this.extraChargeType = extraChargeType;
        this.operationResult = null;
        this.customAttributes = null;
    }

    /**
     * Copies every builder value across, so the outcome reflects the builder as it was at build()
     * time.
     */
    protected ECLExtraChargeLookupOutcome(GenericBuilder<?> builder) {
        this.allowExtraCharge = builder.allowExtraCharge;

        // Converting back with doubleValue gives the same double the builder was given, because
        // the builder created the BigDecimal from a double, e.g. 2.5 becomes 2.5 and then 2.5
        // again.
        if(builder.extraChargePercent != null)
            this.extraChargePercent = builder.extraChargePercent.doubleValue();

        this.extraChargeAmount = builder.extraChargeAmount;
        this.totalAmount = builder.totalAmount;
        this.baseAmount = builder.baseAmount;

        this.baseAmountDelta = builder.baseAmountDelta;
        this.extraChargeConfirmationOption = builder.extraChargeConfirmationOption;
        this.extraChargeType = builder.extraChargeType;

        this.operationResult = builder.operationResult;
        // This is the HashMap the builder created in its customAttributes setter. A later call to
        // that setter assigns a new map, so it does not change an outcome that is already built.
        this.customAttributes = builder.customAttributes;
    }

    @JsonIgnore
    public boolean isAllowExtraCharge() {
        return allowExtraCharge;
    }

    public ECLExtraChargeType getExtraChargeType() {
        return extraChargeType;
    }

    public ECLMoney getTotalAmount() {
        return totalAmount;
    }

    public ECLMoney getBaseAmount() {
        return baseAmount;
    }

    /**
     * Tells whether baseAmount represents the full amount or the delta amount.
     * @return Is base amount the delta value
     */
    @JsonIgnore
    @SupportedSince(Version = "7.0.0")
    public boolean isBaseAmountDelta() {
        return baseAmountDelta;
    }

    public ECLExtraChargeConfirmationOption getExtraChargeConfirmationOption() {
        return extraChargeConfirmationOption;
    }

    /**
     * Operation result of the extra charge lookup.
     *
     * @return
     *              ECLCommerceError Object with specific error information or null if not available
     */
    @SupportedSince(Version = "5.1.0")
    public ECLCommerceError getOperationResult() { return operationResult; }

    public abstract ECLMoney getExtraChargeAmount();
    public abstract Double getExtraChargePercent();
    protected abstract String describeDetails();
    
    /**
     * Callers get a read-only view, so they cannot change the attributes through this getter; null
     * means none were set.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public Map<ECLCommerceAttributeName, String> getCustomAttributes() {
        if(customAttributes != null)        	
        	return Collections.unmodifiableMap(this.customAttributes);
        else
        	return null;
    }
    
    /**
     * Only the allow flag is printed when the charge is not allowed. Otherwise one line per
     * present value is added, in this order: type, total, the subclass detail, base amount and
     * confirmation option.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("ExtraChargeAllowed: ")
                .append(allowExtraCharge);
        if(allowExtraCharge)
        {
            stringBuilder.append("\nType: ")
                    .append(extraChargeType);

            if(totalAmount != null)
            {
                stringBuilder.append("\nTotalAmount: ")
                        .append(totalAmount.presentation());
            }


            // The subclass detail line is skipped when ECLStringUtil.isNullOrEmpty, called with
            // its second argument true, reports it as empty.
            String presentation = describeDetails();
            if(!ECLStringUtil.isNullOrEmpty(presentation, true))
            {
                stringBuilder.append("\n").append(presentation);
            }

            if(baseAmount != null)
            {
                stringBuilder.append("\nBaseAmount: ")
                        .append(baseAmount.presentation());
            }

            if(extraChargeConfirmationOption != null)
            {
                stringBuilder.append("\nExtraChargeConfirmationOption: ").append(extraChargeConfirmationOption);
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Returns the stored amount whatever the subclass decides.
     * ECLExtraChargeLookupOutcomePercentage uses it and returns the amount only when its required
     * flag is set.
     */
    @JsonIgnore
    public ECLMoney getExtraChargeAmountInternal() {
        return extraChargeAmount;
    }

    
    /**
     * T is the concrete builder type, so every chained setter returns that subclass through self()
     * and calls can be chained without casts.
     */
    public abstract static class GenericBuilder<T extends GenericBuilder<T>>
    {
        @JsonProperty(value = "extraChargeType")
        protected ECLExtraChargeType extraChargeType;

        @JsonProperty(value = "allowExtraCharge")
        protected boolean allowExtraCharge;

        @JsonProperty(value = "extraChargeAmount")
        protected ECLMoney extraChargeAmount;

        @JsonProperty(value = "totalAmount")
        protected ECLMoney totalAmount;

        @JsonProperty(value = "baseAmount")
        protected ECLMoney baseAmount;

        @JsonProperty(value = "isBaseAmountDelta")
        protected boolean baseAmountDelta;

        @JsonProperty(value = "extraChargePercent")
        protected BigDecimal extraChargePercent;

        @JsonProperty(value = "extraChargeConfirmationOption")
        protected ECLExtraChargeConfirmationOption extraChargeConfirmationOption;

        @JsonProperty("operationResult")
        protected ECLCommerceError operationResult;

        /**
         * Only the builder carries this flag; ECLExtraChargeLookupOutcomePercentage reads it when
         * it is constructed.
         */
        @JsonProperty(value = "extraChargeAmountRequired")
        protected boolean extraChargeAmountRequired;

        protected Map<ECLCommerceAttributeName, String> customAttributes;

        public T extraChargeType(ECLExtraChargeType extraChargeType) {
            this.extraChargeType = extraChargeType;
            return self();
        }

        public T allowExtraCharge(boolean allowExtraCharge) {
            this.allowExtraCharge = allowExtraCharge;
            return self();
        }

        /**
         * Only "Y" in any case, i.e. "y" or "Y", gives true; "YES", "N", null and "" all give
         * false, because compareTo needs an exact match once the text is upper-cased.
         */
        public T allowExtraCharge(String allowExtraCharge) {
            if(allowExtraCharge != null && !allowExtraCharge.isEmpty()){
                this.allowExtraCharge = allowExtraCharge.toUpperCase().compareTo("Y") == 0 ? true : false;
            }
            else
            {
                this.allowExtraCharge = false;
            }
            return self();
        }

        // Text variant of the ECLMoney setter; unparsable text is ignored.
        public T extraChargeAmount(ECLCurrencyCode currencyCode, String amtText)
        {
        	// For example, a currency and "1.50" store an ECLMoney of 1.5. A null currency, empty
        	// text or text that cannot be parsed leaves any earlier amount in place rather than
        	// clearing it.
        	if(currencyCode != null && amtText != null && !amtText.isEmpty()){
        		try {
        			double amt = Double.parseDouble(amtText);
                    extraChargeAmount = new ECLMoney(currencyCode, amt);
        		}
        		catch(Exception e){
        		}
        	}
            return self();
        }
        public T extraChargeAmount(ECLMoney extraChargeAmount) {
            this.extraChargeAmount = extraChargeAmount;
            return self();
        }

        public T extraChargeAmountRequired(boolean extraChargeAmountRequired) {
            this.extraChargeAmountRequired = extraChargeAmountRequired;
            return self();
        }

        // Text variant of the ECLMoney setter; unparsable text is ignored.
        public T baseAmount(ECLCurrencyCode currencyCode, String amtText)
        {
        	// Same rules as the text extraChargeAmount variant: bad or missing input keeps the
        	// previous base amount.
        	if(currencyCode != null && amtText != null && !amtText.isEmpty()){
        		try {
        			double amt = Double.parseDouble(amtText);
                    baseAmount = new ECLMoney(currencyCode, amt);
        		}
        		catch(Exception e){
        		}
        	}
            return self();
        }

        public T baseAmount(ECLMoney baseAmount) {
            this.baseAmount = baseAmount;
            return self();
        }

        public T isBaseAmountDelta(boolean baseAmountDelta) {
            this.baseAmountDelta = baseAmountDelta;
            return self();
        }

        // Text variant of the ECLMoney setter; unparsable text is ignored.
        public T totalAmount(ECLCurrencyCode currencyCode, String amtText)
        {
        	// Same rules as the text extraChargeAmount variant: bad or missing input keeps the
        	// previous total amount.
        	if(currencyCode != null && amtText != null && !amtText.isEmpty()){
        		try {
        			double amt = Double.parseDouble(amtText);
                    totalAmount = new ECLMoney(currencyCode, amt);
        		}
        		catch(Exception e){
        		}
        	}
            return self();
        }

        public T totalAmount(ECLMoney totalAmount) {
            this.totalAmount = totalAmount;
            return self();
        }

        /**
         * Set the extra charge percent value
         *
         * @param extraChargePercent
         * @return
         *          updated builder instance
         */
        public T extraChargePercent(double extraChargePercent) {
            // new BigDecimal(double) keeps the exact binary value of the double, so the outcome's
            // doubleValue returns that same double.
            this.extraChargePercent = new BigDecimal(extraChargePercent);
            return self();
        }
        
        public T extraChargePercent(Double extraChargePercent) {
            // Unlike the text variant, passing null here clears any percent set earlier.
            this.extraChargePercent = extraChargePercent != null ? new BigDecimal(extraChargePercent) : null;
            return self();
        }
        
        public T extraChargePercent(String extraChargePercent) {
        	// Null, empty or unparsable text keeps the earlier percent; "3.5" stores 3.5.
        	if(extraChargePercent != null && !extraChargePercent.isEmpty()){
        		try {
        			double dbl = Double.parseDouble(extraChargePercent);
                    this.extraChargePercent = new BigDecimal(dbl);
        		}
        		catch(Exception e){
        		}
        	}
            return self();
        }
        
        public T extraChargeConfirmationOption(ECLExtraChargeConfirmationOption extraChargeConfirmationOption) {
            this.extraChargeConfirmationOption = extraChargeConfirmationOption;
            return self();
        }

        
        public T operationResult(ECLCommerceError operationResult) {
            this.operationResult = operationResult;
            return self();
        }

        /**
         * Stores a copy of the map, so later changes to the caller's map do not reach the builder;
         * null clears the attributes.
         */
        public T customAttributes(Map<ECLCommerceAttributeName, String> customAttributes) {
            if(customAttributes != null)
            	this.customAttributes = new HashMap<>(customAttributes);
            else
            	this.customAttributes = null;            
            return self();
        }

        public abstract ECLExtraChargeLookupOutcome build();

        public abstract T self();
    }    



    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder extends GenericBuilder<Builder>
    {
        private static final Logger sLogger = LoggerFactory.getLogger(Builder.class);
        private static final CommerceLogger logger = CommerceLogger.getLogger(sLogger, Builder.class.getName());

        /**
         * For example, SERVICE_FEE_FIXED_AMOUNT with allowExtraCharge true and an amount gives a
         * flat amount outcome built from this builder; if the amount is missing, an error is
         * logged and the no-argument flat outcome is returned. A type that is neither kind,
         * including a null type, yields a percentage outcome only when an operationResult is set,
         * and null otherwise.
         */
        @Override
        public ECLExtraChargeLookupOutcome build()
        {
            if(extraChargeType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT)
            {
                if(allowExtraCharge)
                {
                    if(extraChargeAmount != null)
                        return new ECLExtraChargeLookupOutcomeFlatAmount(this);
                    logger.error("!!! {} is allowed but extra charge amount not present !!!", extraChargeType);
                }
                return new ECLExtraChargeLookupOutcomeFlatAmount();
            }
            else if(extraChargeType == ECLExtraChargeType.SERVICE_FEE_PERCENTAGE || extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE)
            {
                // The percentage branch covers both SERVICE_FEE_PERCENTAGE and CREDIT_SURCHARGE.
                if(allowExtraCharge)
                {
                    if(extraChargePercent != null)
                        return new ECLExtraChargeLookupOutcomePercentage(this);
                    logger.error("!!! {} is allowed but extra charge percent not present !!!", extraChargeType);
                }
                // Reached when the charge is not allowed or the percent is missing. Custom
                // attributes make the full builder copy be kept, so allowExtraCharge can stay true
                // with a null percent; without them only the type and the required flag survive.
                if(customAttributes != null)
                	return new ECLExtraChargeLookupOutcomePercentage(this);
                else
                	return new ECLExtraChargeLookupOutcomePercentage(this.extraChargeType, extraChargeAmountRequired);
            }
            else if(operationResult != null)
                return new ECLExtraChargeLookupOutcomePercentage(this);
            else
                return null;
        }


        @Override
        public Builder self() {
            return this;
        }
    }

}
