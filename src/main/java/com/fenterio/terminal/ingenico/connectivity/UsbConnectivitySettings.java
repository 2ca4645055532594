/*
 * Builds SDK settings for the USB interface and sets AutoDetect only when useAutoDetect is true.
 * Exhaustion is a flag: retrieveConnectionInformation clears it and refreshConnectionInformation
 * sets it. The one-argument constructor fixes the connection method to USB, while the other
 * constructor lets a caller pass a different method.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Settings_Constants;

import nornelin.hardware.Connections;

import java.util.concurrent.atomic.AtomicBoolean;

public class UsbConnectivitySettings extends ConnectivitySettings {
	/**
	 * Starts false, so a new instance is usable until its first refresh.
	 */
	private final AtomicBoolean exhausted = new AtomicBoolean(false);

	public UsbConnectivitySettings(boolean initialConnection) {
		super(initialConnection, RbaConnectionMethod.USB);
	}
	
	public UsbConnectivitySettings(boolean initialConnection, RbaConnectionMethod method) {
		super(initialConnection, method);
	}

	@Override
	public boolean connectionExhausted() {
		return exhausted.get();
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		// Fixed value for USB; the PCL settings return 90.
		return 55;
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, CommerceLogger commerceLogger) {
		commerceLogger.debug("[INGENICO] Wrapper :: trying USB Interface");
		
		Comm_Settings commSettings = new Comm_Settings();
		commSettings.Interface_id = Comm_Settings_Constants.USB_INTERFACE;
		
		if(useAutoDetect()) {
			// When autodetect is not used, AutoDetect keeps whatever value Comm_Settings gives it
			// by default.
			commSettings.AutoDetect = 1;
		}
		
		return commSettings;
	}

	@Override
	public void retrieveConnectionInformation(Connections connections) {
		// A retrieval re-arms the connection after a refresh has exhausted it.
		exhausted.set(false);
	}

	@Override
	public void refreshConnectionInformation() {
		exhausted.set(true);
	}

	@Override
	public ECLConnectionType getECLConnectionType() {
		return ECLConnectionType.USB;
	}
}
