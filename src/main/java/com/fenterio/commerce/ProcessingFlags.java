/*
 * Holds the isExpected, isAvailable and wasBypassed flags for JSON; NON_NULL leaves out any flag
 * that is still unset.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
class ProcessingFlags
{
    @JsonProperty("isExpected")
    Boolean expected;

    @JsonProperty("isAvailable")
    Boolean available;

    @JsonIgnore
    public boolean isAvailable()
    {
        // A missing isAvailable value reads as false, so callers never unbox a null.
        boolean isAvailable = false;

        if (available != null)
        {
            isAvailable = available;
        }
        return isAvailable;
    }

    public ProcessingFlags setExpected(boolean expected)
    {
        // The setters return this so calls can chain. Once set, the boxed value is no longer null
        // and is written out.
        this.expected = expected;

        return this;
    }

    @JsonProperty("wasBypassed")
    UnifiedGatewayEnumTriState bypassed;

    public ProcessingFlags setWasBypassed(UnifiedGatewayEnumTriState bypassed)
    {
        this.bypassed = bypassed;

        return this;
    }
}
