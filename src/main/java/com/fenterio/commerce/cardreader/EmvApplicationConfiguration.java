package com.fenterio.commerce.cardreader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * The EMV configuration of one application (AID) of a card reader plugin: its tag values, like the
 * terminal configuration of {@link EmvContactConfiguration}.
 */
public class EmvApplicationConfiguration {

    private final String aid;
    private final Map<String, String> configuration;

    /**
     * Jackson builds this through the named JSON properties. A property absent from the JSON
     * arrives here as null.
     */
    @JsonCreator
    public EmvApplicationConfiguration(@JsonProperty("aid") String aid,
                                       @JsonProperty("configuration") Map<String, String> configuration) {
        this.aid = aid;
        this.configuration = configuration;
    }

    public String getAid() {
        return aid;
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
