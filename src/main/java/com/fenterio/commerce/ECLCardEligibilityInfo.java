/*
 * Bundles two outcomes of a card eligibility check, the extra-charge lookup result and the DCC
 * eligibility info, into one object that Jackson builds through its annotated constructor. Either
 * part may be null when absent from the JSON, and both can be replaced through setters afterwards.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLCardEligibilityInfo {

    @JsonProperty("extraChargeInfo")
    private ECLExtraChargeLookupOutcome extraChargeInfo;

    @JsonProperty("dccEligibilityInfo")
    private ECLDccEligibilityInfo dccEligibilityInfo;

    /**
     * Parameters bind to the JSON names extraChargeInfo and dccEligibilityInfo.
     */
    @JsonCreator
    public ECLCardEligibilityInfo(@JsonProperty("extraChargeInfo") ECLExtraChargeLookupOutcome extraChargeInfo,
                                  @JsonProperty("dccEligibilityInfo") ECLDccEligibilityInfo dccEligibilityInfo) {
        this.extraChargeInfo = extraChargeInfo;
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

    public ECLExtraChargeLookupOutcome getExtraChargeInfo() {
        return extraChargeInfo;
    }

    public void setExtraChargeInfo(ECLExtraChargeLookupOutcome extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    public ECLDccEligibilityInfo getDccEligibilityInfo() {
        return dccEligibilityInfo;
    }

    public void setDccEligibilityInfo(ECLDccEligibilityInfo dccEligibilityInfo) {
        this.dccEligibilityInfo = dccEligibilityInfo;
    }

}
