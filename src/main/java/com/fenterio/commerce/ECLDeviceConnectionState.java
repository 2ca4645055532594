package com.fenterio.commerce;

public enum ECLDeviceConnectionState {

	/**
	 * Used when a default constructor is called to indicate nothing was explicitly set.
	 */
	UNSET,
	UNKNOWN,
	CONNECTED,
	DISCONNECTED,
	CONNECTING,
	;

	/**
	 * Null, UNSET and UNKNOWN count as not known. CONNECTING counts as known, alongside CONNECTED
	 * and DISCONNECTED.
	 */
	public static boolean isKnownConnectionState(ECLDeviceConnectionState connectionState) {

		return !(
				connectionState == null
				|| connectionState == UNSET
				|| connectionState == UNKNOWN
		);
	}
}
