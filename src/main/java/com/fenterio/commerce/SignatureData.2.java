package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

class SignatureData
{
    @JsonProperty("isExpected")
    private boolean expected;

    /**
     * Returns this so setters can be chained. The value is written to JSON as "isExpected".
     */
    SignatureData setExpected(boolean expectedNum)
    {
        expected = expectedNum;

        return this;
    }
}
