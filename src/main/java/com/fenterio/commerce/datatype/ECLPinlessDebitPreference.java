/*
 * Records whether pinless debit is enabled and a threshold amount for each card brand. One
 * constructor spreads a single amount over a fixed brand set, and the other, used for JSON, takes
 * a ready map. When the feature is disabled, both store an empty map, so every threshold lookup
 * returns null.
 */
package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ECLPinlessDebitPreference
{
    @JsonProperty("isPinlessDebitEnabled")
    private final boolean pinlessDebitEnabled;

    @JsonProperty("pinlessDebitThresholdAmounts")
    private final Map<ECLCardBrand, ECLMoney> pinlessDebitThresholdAmounts;

    public ECLPinlessDebitPreference(boolean pinlessDebitEnabled, ECLMoney pinlessDebitThresholdAmount) {
        this.pinlessDebitEnabled = pinlessDebitEnabled;
        if (pinlessDebitEnabled) {
            // Each of the six brands in VISA_BRANDS maps to the same amount, so a brand outside
            // the set gets no threshold.
            pinlessDebitThresholdAmounts = VISA_BRANDS.stream().collect(Collectors.toMap(Function.identity(), b -> pinlessDebitThresholdAmount));
        } else {
            pinlessDebitThresholdAmounts = Collections.emptyMap();
        }
    }

    @JsonCreator
    public ECLPinlessDebitPreference(@JsonProperty("isPinlessDebitEnabled") boolean pinlessDebitEnabled,
                                     @JsonProperty("pinlessDebitThresholdAmounts") Map<ECLCardBrand, ECLMoney> pinlessDebitThresholdAmounts) {
        this.pinlessDebitEnabled = pinlessDebitEnabled;
        if (pinlessDebitEnabled) {
            // The given map is kept as passed, without a copy.
            this.pinlessDebitThresholdAmounts = pinlessDebitThresholdAmounts;
        } else {
            this.pinlessDebitThresholdAmounts = Collections.emptyMap();
        }
    }

    @JsonIgnore
    public boolean isPinlessDebitEnabled() { return pinlessDebitEnabled; }

    @JsonIgnore
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public ECLMoney getPinlessDebitThresholdAmount(ECLCardBrand forCardBrand) {
        // A brand that is missing from the map yields null, the same as a plain get.
        return pinlessDebitThresholdAmounts.getOrDefault(forCardBrand, null);
    }

    @JsonIgnore
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public Map<ECLCardBrand, ECLMoney> getPinlessDebitThresholdAmounts() {
        // A new HashMap is returned, so changes by the caller don't reach this object.
        return new HashMap<>(pinlessDebitThresholdAmounts);
    }

    /**
     * These are the brands that the single-amount constructor fills.
     */
    @JsonIgnore
    private static final EnumSet<ECLCardBrand> VISA_BRANDS =
            EnumSet.of(ECLCardBrand.VISA, ECLCardBrand.MASTERCARD, ECLCardBrand.DISCOVER, ECLCardBrand.CUP, ECLCardBrand.DNA, ECLCardBrand.AMERICAN_EXPRESS);



}
