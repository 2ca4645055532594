/*
 * Holds the city, postal code and first street line of a billing address for JSON output, with
 * chained setters that each return this instance.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields left null are omitted from the JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class BillingAddress {

    @JsonProperty(value = "city")
    private String city;

    @JsonProperty(value = "postalCode")
    private String postalCode;

    @JsonProperty(value = "street1")
    private String street1;

    BillingAddress setPostalCode(String code) {
        this.postalCode = code;
        return this;
    }

    BillingAddress setStreet1(String street){
        this.street1 = street;
        return this;
    }

    BillingAddress setCity(String city){
        this.city = city;
        return this;
    }

}
