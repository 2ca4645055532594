package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Root of the host account creator plugin resource (/hostAccountCreatorPlugin.json): the list of
 * host plugin definitions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostAccountCreatorPluginPlaceHolder {
    @JsonProperty("hostPlugins")
    private List<HostAccountCreatorPluginDefinition> hostPlugins;

    public List<HostAccountCreatorPluginDefinition> getHostPlugins() {
        return hostPlugins;
    }
}
