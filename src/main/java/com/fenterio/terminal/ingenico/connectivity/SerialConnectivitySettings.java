/*
 * Base for serial links that try one COM port at a time. comPort holds the port to try next, and
 * connections holds the candidates not yet tried. refreshConnectionInformation moves the front
 * candidate into comPort when no port is pending. convertToCommSettings consumes comPort by
 * setting it to null, so each port is tried once. When autodetect is requested or no port is
 * pending, the SDK is told to autodetect instead.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.hardware.Connection;

import java.util.List;

public abstract class SerialConnectivitySettings extends ConnectivitySettings {
	/**
	 * Candidate ports filled by subclasses and consumed from the front; the list may be null.
	 */
	protected List<Connection> connections;
	protected String comPort;

	public SerialConnectivitySettings(boolean initialConnection, String comPort, RbaConnectionMethod initialMethod) {
		super(initialConnection, initialMethod);
		this.comPort = comPort;
	}

	@Override
	public boolean connectionExhausted() {
		// The link counts as exhausted only when no port is pending and the candidate list is null
		// or empty.
		if(comPort == null) {
			if(connections == null || connections.isEmpty()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void refreshConnectionInformation() {
		if(comPort == null && connections != null && !connections.isEmpty()) {
			// The candidate is removed as it is taken, so the next refresh moves on to the
			// following port.
			comPort = connections.remove(0).getPort();
		}
	}
	
	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, CommerceLogger commerceLogger) {
		Comm_Settings commSettings = new Comm_Settings();
		// Interface 1 is used for every serial attempt, whether it autodetects or names a port.
		commSettings.Interface_id = 1;
		
		if(useAutoDetect()) {
			commerceLogger.debug("[SerialConnectivitySettings :: trying {} with autodetect", getConnectionMethod());
			commSettings.AutoDetect = 1;
		}
		else if(comPort != null) {
			// The port is copied and then cleared, so a second call without a refresh falls back
			// to autodetect rather than retrying the same port.
			final String connectedComPort = comPort;
			comPort = null;
			
			commSettings.AutoDetect = 0;
			// Fixed line settings: 115200 baud, 8 data bits and 1 stop bit, with parity and flow
			// control both 0.
			commSettings.BaudRate = 115200;
			commSettings.DataBits = 8;
			commSettings.Parity = 0;
			commSettings.StopBits = 1;
			commSettings.FlowControl = 0;
			commSettings.Com_Port = connectedComPort;
			
			commerceLogger.debug("SerialConnectivitySettings :: trying {} with port {}", getConnectionMethod(), connectedComPort);
		}
		else {
			commerceLogger.debug("SerialConnectivitySettings :: trying {} with autodetect because no COM port was provided", getConnectionMethod());
			commSettings.AutoDetect = 1;
		}
		
		return commSettings;
	}
}
