/*
 * Holds a lane number that Jackson maps to the laneNumber key; unknown keys are ignored on read,
 * and a null lane number is left out on write.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class LaneNumberInfo {
	@JsonProperty("laneNumber")
	private String laneNumber;

	LaneNumberInfo withLaneNumber(String laneNumber) {
		this.laneNumber = laneNumber;
		return this;
	}

	String getLaneNumber() {
		return laneNumber;
	}
}
