/*
 * Six address strings, each bound to a JSON key of the same name and left out of the output when
 * null; the getters carry @JsonIgnore, so only the field annotations define the JSON, and the
 * class has no setters.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON model of a postal address.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PostalAddress {
    @JsonProperty("street1")
    private String street1;
    public @JsonIgnore String getStreet1() { return street1; }

    @JsonProperty("street2")
    private String street2;
    public @JsonIgnore String getStreet2() { return street2; }

    @JsonProperty("city")
    private String city;
    public @JsonIgnore String getCity() { return city; }

    @JsonProperty("region")
    private String region;
    public @JsonIgnore String getRegion() { return region; }

    @JsonProperty("postalCode")
    private String postalCode;
    public @JsonIgnore String getPostalCode() { return postalCode; }

    @JsonProperty("countryCode")
    private String countryCode;
    public @JsonIgnore String getCountryCode() { return countryCode; }
}
