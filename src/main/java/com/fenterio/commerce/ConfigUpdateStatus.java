package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents device/isn config update status.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class ConfigUpdateStatus {
	private String clientLastUpdatedAt;
	private String hostLastUpdatedAt;

	/**
	 * Read from the host response but never written into outgoing JSON, so a request never carries
	 * this field.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private UnifiedGatewayEnumTriState isUpdateNeeded;

	ConfigUpdateStatus withClientLastUpdatedAt(String clientLastUpdatedAt) {
		this.clientLastUpdatedAt = clientLastUpdatedAt;
		return this;
	}

	public String getClientLastUpdatedAt() {
		return clientLastUpdatedAt;
	}

	public String getHostLastUpdatedAt() {
		return hostLastUpdatedAt;
	}

	// Any type returned from the API isn't directly exposed to downstream callers.
	// It's converted to boolean which would always be either true or false.
	@JsonIgnore
	public boolean isUpdateNeeded() {

		// Negating isFalse makes every state other than the one isFalse matches report true, so
		// callers lean toward updating.
		return !UnifiedGatewayEnumTriState.isFalse(isUpdateNeeded);
	}
}
