/*
 * Wraps an extra charge lookup outcome with an optional avsZip string. It copies the outcome's
 * amount into its own field at construction, and reads the type and custom attributes from the
 * outcome on each call. The no-argument constructor is the Jackson creator and leaves the outcome
 * and amount null.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.ECLCommerceAttributeName;
import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.Map;

public class ECLExtraChargeInfo {
	
	@JsonProperty(value = "extraChargeLookupOutcome")
	@JsonDeserialize(builder = ECLExtraChargeLookupOutcome.Builder.class)
	ECLExtraChargeLookupOutcome lookupOutcome;


	@JsonProperty(value = "amount")
	private final ECLMoney amount;

	@JsonProperty(value = "avsZip")
	private String avsZip;


	@JsonCreator
	public ECLExtraChargeInfo() {
	    lookupOutcome = null;
        amount = null;
    }

	public ECLExtraChargeInfo(ECLExtraChargeLookupOutcome lookupOutcome, String avsZip) {
		this.lookupOutcome = lookupOutcome;
		// The amount is read once here, so if the outcome later returns a different amount,
		// getAmount still gives this one. A null outcome gives a null amount.
		this.amount = lookupOutcome != null ? lookupOutcome.getExtraChargeAmountInternal() : null;
		this.avsZip = avsZip;
	}

	public ECLExtraChargeInfo(ECLExtraChargeLookupOutcome lookupOutcome) {
		this(lookupOutcome, null);
	}
	
	public ECLMoney getAmount() {
		return amount;
	}

	public String getAvsZip() {
		return avsZip;
	}

	/**
	 * Returns this so the setter can be chained after construction.
	 */
	public ECLExtraChargeInfo setAvsZip(String avsZip) {
		this.avsZip = avsZip;
		return this;
	}

	@JsonIgnore
	public ECLExtraChargeType getType(){
		// With no outcome, the type falls back to NONE rather than null.
		return lookupOutcome != null ? lookupOutcome.getExtraChargeType() : ECLExtraChargeType.NONE;
	}

    @JsonIgnore
    public Map<ECLCommerceAttributeName, String> getCustomAttributes() {
        Map<ECLCommerceAttributeName, String> retMap = null;
        if (lookupOutcome != null) {
            Map<ECLCommerceAttributeName, String> customAttributes = lookupOutcome.getCustomAttributes();
            if (customAttributes != null) {
                // The read-only view wraps the outcome's map, so callers cannot modify it through
                // this result. Null is returned when there is no outcome or it has no attributes.
                retMap = Collections.unmodifiableMap(customAttributes);
            }
        }
        return retMap;
    }

	public ECLExtraChargeLookupOutcome getExtraChargeLookupOutcome() { return lookupOutcome;} 
}
