/*
 * Holds a single resource metadata object under the JSON key "hsmCard", which is left out when
 * null.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
class HsmCardContainer {
    @JsonProperty("hsmCard")
    private ResourceMetadata hsmCard;
    public @JsonIgnore ResourceMetadata getHsmCard() { return hsmCard; }
}
