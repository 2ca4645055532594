/*
 * Groups a device's battery charge level and its charging state. The no-argument constructor fills
 * both with unset defaults: a fresh charge level with a null level and UNSET state, and an UNSET
 * charging state. A getter therefore returns null only after a setter or the two-argument
 * constructor passes null.
 */
package com.fenterio.commerce;

public class ECLDevicePowerState {

	private ECLDeviceBatteryChargeLevel batteryChargeLevel;
	private ECLDeviceBatteryChargingState batteryChargingState;

	public ECLDevicePowerState() {
		this(new ECLDeviceBatteryChargeLevel(), ECLDeviceBatteryChargingState.UNSET);
	}

	public ECLDevicePowerState(ECLDeviceBatteryChargeLevel batteryChargeLevel, ECLDeviceBatteryChargingState batteryChargingState) {
		this.batteryChargeLevel = batteryChargeLevel;
		this.batteryChargingState = batteryChargingState;
	}

	public void setBatteryChargeLevel(ECLDeviceBatteryChargeLevel batteryChargeLevel) {
		this.batteryChargeLevel = batteryChargeLevel;
	}

	public ECLDeviceBatteryChargeLevel getBatteryChargeLevel() {
		return this.batteryChargeLevel;
	}

	public void setBatteryChargingState(ECLDeviceBatteryChargingState batteryChargingState) {
		this.batteryChargingState = batteryChargingState;
	}

	public ECLDeviceBatteryChargingState getBatteryChargingState() {
		return batteryChargingState;
	}
}
