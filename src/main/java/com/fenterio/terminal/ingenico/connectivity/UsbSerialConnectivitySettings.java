/*
 * Serial connection over USB that builds on the one-port-at-a-time logic in
 * SerialConnectivitySettings. retrieveConnectionInformation loads the candidate ports for
 * deviceGroups unless autodetect is in use, and it drops the first port whose name marks a
 * diagnostics interface. Send and receive timeouts are raised above the defaults, and the
 * connection reports itself as USB.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Timeout;

import nornelin.hardware.Connection;
import nornelin.hardware.Connections;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialConnectivitySettings extends SerialConnectivitySettings {
	public UsbSerialConnectivitySettings(boolean initialConnection, String comPort) {
		super(initialConnection, comPort, RbaConnectionMethod.USB_SERIAL);
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		return 85;
	}

	@Override
	protected Comm_Timeout createDefaultCommTimeout() {
		Comm_Timeout commTimeout = super.createDefaultCommTimeout();
		// Only the send and receive timeouts are changed; every other field keeps the value from
		// the parent's default.
		commTimeout.sendTimeOut = 25001;
		commTimeout.receiveTimeOut = 25001;

		return commTimeout;
	}
	
	@Override
	public void retrieveConnectionInformation(Connections connections) {
		// With autodetect, or when no connections are supplied, the existing candidate list is
		// left unchanged.
		if(!useAutoDetect() && connections != null) {
			this.connections = connections.getSerialConnectionsForDeviceGroups(deviceGroups);
			if(this.connections != null && !this.connections.isEmpty()) {

				// iterate over a copy, removing the first diagnostics port from the field
				List<Connection> candidates = new ArrayList<>(this.connections);

				// Index i in the copy matches the field because nothing is removed until the loop
				// breaks. Only the first diagnostics port goes: for [port A, diagnostics 1,
				// diagnostics 2], index 1 is removed and diagnostics 2 stays.
				for(int i = 0; i < candidates.size(); i++) {
					final String portName = candidates.get(i).getName();
					if(portName == null) {
						// Ports with no name are kept as candidates.
						continue;
					}

					// Upper-casing makes the prefix test case-insensitive.
					String upper = portName.toUpperCase();
					if(upper.startsWith("LANDI DIAGNOSTICS INTERFACE") || 
					   upper.startsWith("AXIUM DIAGNOSTICS INTERFACE")) {

						commerceLogger.debug("removing extraneous diagnostics COM port: {}", portName);
						this.connections.remove(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public ECLConnectionType getECLConnectionType() {
		return ECLConnectionType.USB;
	}
}
