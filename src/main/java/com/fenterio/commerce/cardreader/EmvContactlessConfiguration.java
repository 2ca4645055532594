/*
 * Holds the EMV contactless configuration read by Jackson, which is only a list of per-application
 * configurations, stored as given with no copy or null check.
 */
package com.fenterio.commerce.cardreader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EmvContactlessConfiguration {

    private final List<EmvApplicationConfiguration> applications;

    @JsonCreator
    public EmvContactlessConfiguration(@JsonProperty("applications") List<EmvApplicationConfiguration> applications) {
        this.applications = applications;
    }

    public List<EmvApplicationConfiguration> getApplications() {
        return applications;
    }
}
