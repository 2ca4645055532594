package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class ECLServiceFeePreference {

	/**
	 * Used by the Application to indicate whether service fee is allowed on
	 * sales.
	 */
	@JsonProperty("isServiceFeeAllowed")
	private final boolean serviceFeeAllowed;

	/**
	 * Used by the Application to specify the fixed amount to charge for the
	 * service fee on sales.
	 */
	@JsonProperty("serviceFeeFixedAmount")
	private final ECLMoney serviceFeeFixedAmount;

	/**
	 * Used by the Application to specify the percentage to charge for the
	 * service fee on sales.
	 */
	@JsonProperty("serviceFeePercent")
	private final java.math.BigDecimal serviceFeePercent;

	/**
	 * Used by the Application to specify the type of service fee to apply on
	 * sales.
	 */
	@JsonProperty("serviceFeeType")
	private final ECLServiceFeeType serviceFeeType;
	
	/**
	 * Used by the Application to indicate whether service fee is allowed on
	 * refunds.
	 */
	@JsonProperty("isRefundAllowed")
	private final boolean refundAllowed;

	/**
	 * This is the all-off preference that build() returns when service fees are not allowed.
	 * refundAllowed is false here even if the builder set it.
	 */
	private ECLServiceFeePreference() {
		
		serviceFeeAllowed = false;
		serviceFeeFixedAmount = null;
		serviceFeePercent = null;
		serviceFeeType = null;
		refundAllowed = false;
	}

	private ECLServiceFeePreference(Builder builder) {

		serviceFeeAllowed = builder.serviceFeeAllowed;
		serviceFeeType = builder.serviceFeeType;

		serviceFeeFixedAmount = builder.serviceFeeFixedAmount;
		serviceFeePercent = builder.serviceFeePercent;
		refundAllowed = builder.refundAllowed;
	}

	@JsonIgnore
	public boolean isServiceFeeAllowed() {
		return serviceFeeAllowed;
	}

	@JsonIgnore
	public ECLMoney getServiceFeeFixedAmount() {
		return serviceFeeFixedAmount;
	}

	public java.math.BigDecimal getServiceFeePercent() {
		return serviceFeePercent;
	}

	public ECLServiceFeeType getServiceFeeType() {
		return serviceFeeType;
	}
	
	/**
     * 
     * @return  whether service fee is allowed on
     *          refunds.
     */
    @JsonIgnore
    public boolean isRefundAllowed() {
        
        return refundAllowed;
    }
	
	public static class Builder {

		private boolean serviceFeeAllowed;
		private ECLServiceFeeType serviceFeeType;
		private ECLMoney serviceFeeFixedAmount;
		private BigDecimal serviceFeePercent;	
		private boolean refundAllowed;
	
		@JsonProperty("isServiceFeeAllowed")
		public Builder allowServiceFee(boolean value) {
			serviceFeeAllowed = value;
			return this;
		}
		
		@JsonProperty("isServiceFeeAllowed")
		public Builder allowServiceFee(String value) {
			if (value != null && !value.isEmpty()) {
				// Only "Y" in either case means true. "yes", "N" or anything else means false, and
				// so do null and empty.
				serviceFeeAllowed = (value.toUpperCase().compareTo("Y") == 0)
						? true : false;
			} else {
				serviceFeeAllowed = false;
			}
			return this;
		}
		
		@JsonProperty("isRefundAllowed")
        public Builder allowRefund(String value) {
            if (value != null && !value.isEmpty()) {
                // Follows the same Y-only rule as allowServiceFee(String).
                refundAllowed = (value.toUpperCase().compareTo("Y") == 0)
                        ? true : false;
            } else {
                refundAllowed = false;
            }
            return this;
        }		

		@JsonProperty("isRefundAllowed")
		public Builder allowRefund(boolean value) {
		    refundAllowed = value;
		    return this;
		}

		/**
		 * Accepts "p" or "a" in either case. Any other string leaves the current type unchanged.
		 */
		public Builder serviceFeeType(String value) {
			if(value != null && !value.isEmpty()) {
				if("p".compareToIgnoreCase(value) == 0) {
					serviceFeeType = ECLServiceFeeType.PERCENTAGE;
				} else if("a".compareToIgnoreCase(value) == 0) {
					serviceFeeType = ECLServiceFeeType.FIXED_AMOUNT;
				}
			}
			return this;
		}

		/**
		 * Overrides any type set so far. The type decides which of the amount and percent setters
		 * take effect afterwards.
		 */
		public Builder serviceFeeType(ECLServiceFeeType value) {
			serviceFeeType = value;
			return this;
		}

		public Builder serviceFeeAmount(ECLMoney value) {
			
			// Whichever of amount or percent is set first fixes the type, so a later call of the
			// other kind is ignored. When the type is PERCENTAGE, this call does nothing.
			if (serviceFeeType == null 
					|| serviceFeeType == ECLServiceFeeType.FIXED_AMOUNT) {

				this.serviceFeeFixedAmount = value;
				serviceFeeType = ECLServiceFeeType.FIXED_AMOUNT;
			}
			
			return this;
		}

		public Builder serviceFeeAmount(ECLCurrencyCode currencyCode, String value) {
			if(currencyCode != null && value != null && !value.isEmpty()) {
				try {
					// Unparseable text is caught and ignored, leaving the amount and the type
					// unchanged.
					if (serviceFeeType == null 
							|| serviceFeeType == ECLServiceFeeType.FIXED_AMOUNT) {

						final double amount = Double.parseDouble(value);
						serviceFeeFixedAmount = new ECLMoney(currencyCode, amount);
						serviceFeeType = ECLServiceFeeType.FIXED_AMOUNT;
					}
				} catch (Exception e) {
				}
			}
			return this;
		}

		public Builder serviceFeePercent(double value) {
			if (serviceFeeType == null 
					|| serviceFeeType == ECLServiceFeeType.PERCENTAGE) {

				// BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 stays 0.1.
				serviceFeePercent = BigDecimal.valueOf(value);
				serviceFeeType = ECLServiceFeeType.PERCENTAGE;
			}
			
			return this;
		}	

		public Builder serviceFeePercent(String value) {
			if(value != null && !value.isEmpty()) {
				try {
					if (serviceFeeType == null 
							|| serviceFeeType == ECLServiceFeeType.PERCENTAGE) {

						final BigDecimal percent = new BigDecimal(value.trim());
						// The text is converted to a BigDecimal directly, so its decimal digits
						// are kept exactly. Unparseable text leaves the percent and the type
						// unchanged.
						serviceFeePercent = percent;
						serviceFeeType = ECLServiceFeeType.PERCENTAGE;
					}
				} catch (Exception e) {
				}
			}
			
			return this;
		}

		public ECLServiceFeePreference build() {			
		    
		    //If service fee is not allowed then create a ECLServiceFeePreference with serviceFeeAllowed as false and return.
			if (serviceFeeAllowed == false) {
				return new ECLServiceFeePreference();
			}
			
	        //If serviceFeePercent as well as serviceFeeFixedAmount is null then return null	       
			if(serviceFeePercent == null && serviceFeeFixedAmount == null) {
				// When fees are allowed but neither an amount nor a percent was set, build returns
				// null instead of an instance, so callers must handle null.
				return null;
			}
			else {
				return new ECLServiceFeePreference(this);
			}			
		}
	}
}
