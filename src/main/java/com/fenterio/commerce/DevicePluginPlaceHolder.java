package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Root of the device plugin resource (/devicePlugin.json): the list of device plugin definitions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicePluginPlaceHolder {
	@JsonProperty("plugins")
	private List<DevicePluginDefinition> plugins;

	public List<DevicePluginDefinition> getPlugins() {
		return plugins;
	}
}
