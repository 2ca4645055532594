package com.fenterio.commerce.cardreader;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One EMV application of a contact or contactless configuration, read from JSON. Its settings are
 * kept as they come, by property name.
 */
public class EmvApplicationConfiguration {
    private final Map<String, Object> settings = new LinkedHashMap<>();

    @JsonAnySetter
    void set(String name, Object value) {
        settings.put(name, value);
    }
}
