/*
 * Request data that adds EMV card data under the JSON key "emv"; it is omitted when null, and
 * unknown properties are ignored when reading. The setter returns this so calls can be chained.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class EmvRequestData extends UnifiedGatewayRequestData<EmvRequestData> {

    @JsonProperty("emv")
    private EmvCardData emvData;


    EmvRequestData setEmvData(EmvCardData emvData) {
        this.emvData = emvData;
        return this;
    }

    public EmvCardData getEmvData() {
        return emvData;
    }
}
