package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The PAN token the gateway returns inside a card of its reply. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ResponsePanToken {

    @JsonProperty("token")
    private String token;

    public String getToken() {
        return token;
    }
}
