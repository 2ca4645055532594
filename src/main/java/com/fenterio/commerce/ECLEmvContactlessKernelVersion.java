/*
 * Immutable pair of a card brand and a contactless kernel version string, read through two getters
 * and buildable from JSON.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
public class ECLEmvContactlessKernelVersion {

    private final ECLCardBrand cardBrand;
    private final String version;

    /**
     * Jackson maps the JSON fields cardBrand and version to these arguments; neither is checked,
     * so either may be null.
     */
    @JsonCreator
    public ECLEmvContactlessKernelVersion(@JsonProperty("cardBrand") ECLCardBrand cardBrand,
                                          @JsonProperty("version") String version)
    {
        this.cardBrand = cardBrand;
        this.version = version;
    }

    public ECLCardBrand getCardBrand()
    {
        return cardBrand;
    }

    public String getVersion()
    {
        return version;
    }
}
