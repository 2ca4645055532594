package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Deserialization skips JSON fields that have no matching property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UnknownPropertiesIgnoringModel {
    /*
            Ignore unknown properties instead of failing.
     */
}
