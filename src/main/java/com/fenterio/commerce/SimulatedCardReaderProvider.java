/*
 * Provides a single simulated card reader named "SimulatedCardReader", reachable only over USB.
 * Searches run asynchronously on the dispatcher: they report the reader as found when wired
 * devices and USB are both enabled, then always report that the search is done. Creation through
 * provide yields a fresh CardReader wrapping a SimulatedCardReader. Lifecycle, configuration,
 * settings and reboot-listener hooks are accepted and ignored.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class SimulatedCardReaderProvider extends DeviceProviderDefaultImpl implements
DeviceProvider {

	/**
	 * Every search callback is posted through this dispatcher, and it is also handed to each
	 * reader that is created.
	 */
	private final ECLDispatcher dispatcher;
	
	@Override
	public ECLDeviceInterface getDefaultDevice() {
		// Delegates to defaultCardReader, which returns null, so this provider has no default
		// device.
		return defaultCardReader();
	}

	@Override
	public ECLDeviceInterface provide(String deviceName,
			EnumSet connectionTypes) {
		return createCardReader(deviceName, connectionTypes);
	}
	
	/**
	 * Constructor the device plugin loader calls for a definition without a factory class.
	 */
	public SimulatedCardReaderProvider(final ECLDispatcher dispatcher, final Context context, final boolean isAndroid) {
		// Context and isAndroid are unused; only the dispatcher matters.
		this(dispatcher);
	}

	public SimulatedCardReaderProvider(final ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	@Override
	public void findDevice(final DeviceProviderSearchingListener listener, final EnumSet deviceConnectionTypes, final ECLConnectionCriteria connectionCriteria, final boolean searchForWifi, final int timeout) {
		dispatcher.postRunnable(() -> {
			// The device is found only when the WIRED type is requested and USB is among the
			// enabled connection types. Otherwise only the done callback fires.
			if (deviceConnectionTypes.contains(ECLDeviceConnectionType.WIRED) && connectionCriteria.getEnabledConnectionTypes().contains(ECLConnectionType.USB)) {
				// always report that the one and only supported card reader is found
				
				listener.deviceProviderSearchFound(SimulatedCardReaderProvider.this, "SimulatedCardReader", ECLConnectionType.USB, ECLDeviceType.CARD_READER);
			}
			
			listener.deviceProviderSearchDone(SimulatedCardReaderProvider.this);
		});
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener listener,final int timeout) {
		// There are no pairable simulated devices, so the search finishes immediately with nothing
		// found.
		dispatcher.postRunnable(() -> listener.deviceProviderSearchDone(SimulatedCardReaderProvider.this));
	}

	@Override
	public void applicationMovingToForeground() {	
	}

	@Override
	public void applicationMovingToBackground() {
	}

	public ECLCardReaderInterface createCardReader(String deviceName, EnumSet<ECLConnectionType> connectionTypes) {
		ECLCardReaderInterface rv = null;
		
		// The name match ignores case, so "simulatedcardreader" also works. Any other name, or a
		// set without USB, returns null.
		if (connectionTypes.contains(ECLConnectionType.USB) && deviceName.equalsIgnoreCase("SimulatedCardReader")) {
			rv = new CardReader(dispatcher, new SimulatedCardReader(dispatcher));
		}
		
		return rv;
	}

	@Override
	public void setCardReaderDailyRebootNotificationListener(
			ECLCardReaderDailyRebootNotificationListener listener) {
	}

	@Override
	public List<ECLVersionInfo> getVersionInfos() {
		return Collections.singletonList(new ECLVersionInfo("Simulated Card Reader", "1.0"));
	}

	@Override
	public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
		return null;
	}

	public ECLCardReaderInterface defaultCardReader() {
		return null;
	}

	@Override
	public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		// don't care since the simulated card reader doesn't make use of the terminal configuration
	}

	@Override
	public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
	}

	@Override
	public void stopFindingDevice() {
	}
}
