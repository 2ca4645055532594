/*
 * Gives a connection to a PCL service at a fixed loopback address instead of a hardware port.
 * convertToCommSettings describes that address, and connectWithSettings dials it through the
 * shared RbaOperationFacade. After a successful initial connection, connectWithSettings blocks for
 * up to two seconds on a semaphore. handleDisconnected releases that semaphore, and only a call
 * from another thread can end the wait early. If the signal arrives, the address is dialled a
 * second time and that result is returned. The exhausted flag is cleared by
 * retrieveConnectionInformation and set by refreshConnectionInformation, so connectionExhausted
 * turns true after one refresh and stays true until connection information is retrieved again.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.hardware.Connections;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PclConnectivitySettings extends ConnectivitySettings {
	/**
	 * Starts false, so a new instance is not exhausted until refreshConnectionInformation runs.
	 */
	private final AtomicBoolean exhausted = new AtomicBoolean(false);
	private final ECLInetAddress pclAddress = new ECLInetAddress("127.0.0.1", 12000, ECLEncryptionScheme.NONE);
	/**
	 * Starts with zero permits, so tryAcquire can succeed only after handleDisconnected has
	 * released one.
	 */
	private final Semaphore disconnectSignal = new Semaphore(0);

	/**
	 * Volatile because the connecting thread sets it while handleDisconnected, which may run on
	 * another thread, reads and clears it.
	 */
	private volatile boolean waitingForDisconnect;
	
	public PclConnectivitySettings(RbaConnectionMethod connectionMethod) {
		super(false, connectionMethod);
	}

	@Override
	public boolean connectionExhausted() {
		return exhausted.get();
	}

	@Override
	public int getReconnectDelayForShortUpdate() {
		// Fixed value for this connection type; the USB settings return 55 and the USB serial
		// settings 85.
		return 90;
	}

	@Override
	public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper configurationHelper, CommerceLogger commerceLogger) {
		commerceLogger.debug("[INGENICO] Wrapper :: trying pcl service connection");
		
		Comm_Settings commSettings = new Comm_Settings();
		commSettings.Interface_id = 0;
		commSettings.IP_Address = pclAddress.host;
		// Port_Num is a string, so the port is converted, for example to "12000".
		commSettings.Port_Num = Integer.toString(pclAddress.port);
		return commSettings;
	}

	@Override
	protected ERROR_ID connectWithSettings(boolean isInitialConnection, IngenicoRbaWrapper wrapper, Comm_Settings commSettings) {
		commerceLogger.debug("PclConnectivitySettings.connectInternal:: starts");
		RbaOperationFacade rbaFacade = RbaOperationFacade.instance;
		
		final ERROR_ID result = rbaFacade.connectViaIp(false, pclAddress.host, pclAddress.port, null);

		// Only an initial connection that succeeded waits for a disconnect; every other case
		// returns the first result directly.
		if(isInitialConnection && result == ERROR_ID.RESULT_SUCCESS) {
			waitingForDisconnect = true;
			// Discards any permit left by an earlier release, so a stale signal cannot end this
			// wait at once.
			disconnectSignal.drainPermits();
			
			commerceLogger.debug("PclConnectivitySettings.connectInternal initialConnection: checks disconnect");
			
			try {
				// Waits at most two seconds for one permit; when it arrives, the first result is
				// dropped and the reconnect's result is returned instead.
				if(disconnectSignal.tryAcquire(1, 2L, TimeUnit.SECONDS)) {
					commerceLogger.debug("PclConnectivitySettings.connectInternal initialConnection: got disconnected signal");
					return rbaFacade.connectViaIp(false, pclAddress.host, pclAddress.port, null);
				}
				else {
					// Clearing the flag on timeout keeps a later disconnect from releasing a
					// permit that nobody is waiting for.
					waitingForDisconnect = false;
					commerceLogger.debug("PclConnectivitySettings.connectInternal initialConnection: timed out for waiting for disconnected signal");
				}
			}
			catch (InterruptedException e) {
				// On interrupt the flag stays set and the first connection result is returned.
				commerceLogger.info("PclConnectivitySettings.connectInternal initialConnection: wait for disconnect interrupted");
			}
		}
		
		return result;
	}

	@Override
	public void handleDisconnected() {
		// Wakes a first connect that waits for its disconnect, so that it reconnects at once.
		if (waitingForDisconnect) {
			// The flag is cleared before the release, so repeated disconnect callbacks add at most
			// one permit per wait.
			waitingForDisconnect = false;
			disconnectSignal.release();
		}
	}

	@Override
	public void retrieveConnectionInformation(Connections connections) {
		// A retrieval makes this connection available again.
		exhausted.set(false);
	}

	@Override
	public void refreshConnectionInformation() {
		// A refresh marks the single PCL endpoint as used up.
		exhausted.set(true);
	}
}
