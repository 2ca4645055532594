/*
 * Email receipt response model that adds the shopper's email address to the base transaction
 * fields and ignores unknown JSON properties.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class EmailReceiptResponse extends PaymentTransaction<UnifiedGatewayRequestData> {

    @JsonProperty("shopperEmailAddress")
    private String shopperEmailAddress;

    public String getShopperEmailAddress() {
        return shopperEmailAddress;
    }

}
