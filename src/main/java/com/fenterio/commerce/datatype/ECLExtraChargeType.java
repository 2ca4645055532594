/*
 * Kinds of extra charge, with NONE meaning no charge. isKnownType treats any non-null type other
 * than NONE as known. isServiceFeeType picks out the fixed and percentage service fee kinds.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

public enum ECLExtraChargeType {
	
	/**
	 * No extra charge.
	 */
	NONE,

	/**
	 * Credit surcharge extra charge.
	 */
	CREDIT_SURCHARGE,

	/**
	 * Service fee extra charge - fixed amount.
	 */
	@CsdkApiChange (type = ECLApiChangeType.Update, version = "6.5.0")
	SERVICE_FEE_FIXED_AMOUNT,

	/**
	 * Service fee extra charge - percentage.
	 */
	@CsdkApiChange (type = ECLApiChangeType.Update, version = "6.5.0")
	SERVICE_FEE_PERCENTAGE;

    public static boolean isKnownType(ECLExtraChargeType extraChargeType) {
    	if(extraChargeType != null && extraChargeType != NONE){
    		return true;
    	}
		return false;
	}

    public static boolean isServiceFeeType(ECLExtraChargeType extraChargeType) {
        // A null argument returns false. CREDIT_SURCHARGE is known but is not a service fee.
        return extraChargeType != null && (extraChargeType == SERVICE_FEE_PERCENTAGE || extraChargeType == SERVICE_FEE_FIXED_AMOUNT);
    }
}
