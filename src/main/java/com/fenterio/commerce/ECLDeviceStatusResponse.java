/*
 * A device's connection and power state, held in final fields. The shorter constructors chain down
 * to the full one, defaulting the connection to UNSET and the power state to a new
 * ECLDevicePowerState whose parts are all unset.
 */
package com.fenterio.commerce;

public class ECLDeviceStatusResponse {

	private final ECLDeviceConnectionState connectionState;
	private final ECLDevicePowerState powerState;

	public ECLDeviceStatusResponse() {
		this(ECLDeviceConnectionState.UNSET);
	}

	public ECLDeviceStatusResponse(ECLDeviceConnectionState connectionState) {
		this(connectionState, new ECLDevicePowerState());
	}

	public ECLDeviceStatusResponse(ECLDeviceConnectionState connectionState, ECLDevicePowerState powerState) {
		this.connectionState = connectionState;
		this.powerState = powerState;
	}

	public ECLDeviceConnectionState getConnectionState() {
		return this.connectionState;
	}

	public ECLDevicePowerState getPowerState() {
		return this.powerState;
	}

}
