/*
 * Holds EMV contact configuration read by Jackson: terminal settings as string pairs, a list of
 * per-application configurations and a map of tag names. The fields keep the references Jackson
 * passes in without copying, and a JSON property that is absent leaves its field null.
 */
package com.fenterio.commerce.cardreader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class EmvContactConfiguration {

    private final Map<String, String> terminalConfiguration;
    private final List<EmvApplicationConfiguration> applications;
    private final Map<String, String> tagNames;

    /**
     * Jackson builds instances through this constructor, matching each JSON property by the name
     * in its JsonProperty annotation.
     */
    @JsonCreator
    public EmvContactConfiguration(@JsonProperty("terminalConfiguration") Map<String, String> terminalConfiguration,
                                   @JsonProperty("applications") List<EmvApplicationConfiguration> applications,
                                   @JsonProperty("tagNames") Map<String, String> tagNames) {
        this.terminalConfiguration = terminalConfiguration;
        this.applications = applications;
        this.tagNames = tagNames;
    }

    public Map<String, String> getTerminalConfiguration() {
        return terminalConfiguration;
    }

    public List<EmvApplicationConfiguration> getApplications() {
        return applications;
    }

    public Map<String, String> getTagNames() {
        return tagNames;
    }
}
