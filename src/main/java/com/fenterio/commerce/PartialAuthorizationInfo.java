package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * This class represents partial authorization properties.
 * This type is used for a couple of purposes:
 * 1. To constitute a request which can drive partial auth (i.e. via auth and sale)
 * 2. To represent partial authorization result upon processing such a transaction.
 *
 * All fields, except isPartiallyAuthorizable which is set locally, are populated from the service response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class PartialAuthorizationInfo {
	/**
	 * Boolean wrappers let an unset flag stay null and be left out of the JSON under NON_NULL.
	 */
	protected Boolean isPartiallyAuthorizable;
	protected Boolean isPartiallyAuthorized;

	protected MoneyAmount totalRequested;
	protected MoneyAmount totalRemaining;

	PartialAuthorizationInfo() { }
	/**
	 * Used when building a request; the other fields come only from the service response.
	 */
	PartialAuthorizationInfo(boolean isPartiallyAuthorizable) {
		this.isPartiallyAuthorizable = isPartiallyAuthorizable;
	}

	@JsonIgnore
	public boolean isPartiallyAuthorizable() {
		// A flag the host never sent counts as false.
		return isPartiallyAuthorizable != null && isPartiallyAuthorizable;
	}

	@JsonIgnore
	public boolean isPartiallyAuthorized() {
		return isPartiallyAuthorized != null && isPartiallyAuthorized;
	}

	public MoneyAmount getTotalRequested() {
		return totalRequested;
	}

	public MoneyAmount getTotalRemaining() {
		return totalRemaining;
	}
}
