/*
 * Pairs a battery charge level with its state. The no-argument constructor starts with a null
 * level and the UNSET state, marking that nothing has been reported yet.
 */
package com.fenterio.commerce;

public class ECLDeviceBatteryChargeLevel {

	/**
	 * Boxed Long, so a missing reading can be null instead of a number.
	 */
	private Long chargeLevel;
	private ECLDeviceBatteryChargeLevelState chargeLevelState;

	public ECLDeviceBatteryChargeLevel() {
		this(null, ECLDeviceBatteryChargeLevelState.UNSET);
	}

	public ECLDeviceBatteryChargeLevel(Long chargeLevel, ECLDeviceBatteryChargeLevelState chargeLevelState) {
		this.chargeLevel = chargeLevel;
		this.chargeLevelState = chargeLevelState;
	}

	public void setChargeLevel(Long chargeLevel) {
		this.chargeLevel = chargeLevel;
	}

	public Long getChargeLevel() {
		return this.chargeLevel;
	}

	public void setChargeLevelState(ECLDeviceBatteryChargeLevelState chargeLevelState) {
		this.chargeLevelState = chargeLevelState;
	}

	public ECLDeviceBatteryChargeLevelState getChargeLevelState() {
		return chargeLevelState;
	}
}
