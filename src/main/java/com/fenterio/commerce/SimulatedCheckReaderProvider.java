/*
 * Simulates a check reader provider. Its search, run asynchronously on the dispatcher, reports one
 * USB device named "SimulatedCheckReader" when wired devices and USB are both enabled, and then
 * always reports that the search is done. No device object is ever produced: both the
 * default-device and provide methods return null. Pairing searches finish at once, and all
 * lifecycle, configuration and reboot-listener hooks do nothing.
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

public class SimulatedCheckReaderProvider extends DeviceProviderDefaultImpl<ECLCheckReaderInterface> implements
		DeviceProvider<ECLCheckReaderInterface> {

	/**
	 * Search results are posted through this dispatcher, so listeners are called back later, not
	 * during findDevice.
	 */
	private final ECLDispatcher dispatcher;

	/**
	 * Constructor the device plugin loader calls for a definition without a factory class.
	 */
	public SimulatedCheckReaderProvider(final ECLDispatcher dispatcher, final Context context, final boolean isAndroid) {
		// Context and isAndroid are ignored; this simply forwards the dispatcher.
		this(dispatcher);
	}

	public SimulatedCheckReaderProvider(final ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void findDevice(final DeviceProviderSearchingListener listener, final EnumSet<ECLDeviceConnectionType> deviceConnectionTypes, final ECLConnectionCriteria connectionCriteria, final boolean searchForWifi, final int timeout) {
		dispatcher.postRunnable(() -> {
			// Both conditions must hold for the device to be reported. For example, WIRED without
			// USB enabled gives only the done callback.
			if (deviceConnectionTypes.contains(ECLDeviceConnectionType.WIRED) && connectionCriteria.getEnabledConnectionTypes().contains(ECLConnectionType.USB)) {
				// always report that the one and only supported check reader is
				// found

				listener.deviceProviderSearchFound(SimulatedCheckReaderProvider.this, "SimulatedCheckReader", ECLConnectionType.USB, ECLDeviceType.CHECK_READER);
			}

			listener.deviceProviderSearchDone(SimulatedCheckReaderProvider.this);
		});
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener listener,final int timeout) {
		// Nothing is pairable, so this only signals that the search is complete.
		dispatcher.postRunnable(() -> listener.deviceProviderSearchDone(SimulatedCheckReaderProvider.this));
	}

	@Override
	public void applicationMovingToForeground() {
	}

	@Override
	public void applicationMovingToBackground() {
	}

	@Override
	public List<ECLVersionInfo> getVersionInfos() {
		return Collections.singletonList(new ECLVersionInfo("Simulated Check Reader", "1.0"));
	}

	@Override
	public ECLCheckReaderInterface getDefaultDevice() {
		return null;
	}

	@Override
	public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
		return null;
	}

	@Override
	public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {
	}

	@Override
	public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		// don't care since the simulated check reader doesn't make use of the
		// terminal configuration
	}

	@Override
	public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
	}

	@Override
	public ECLCheckReaderInterface provide(String deviceName, EnumSet<ECLConnectionType> connectionTypes) {
		// Returns null for every name and connection set, including the "SimulatedCheckReader"
		// name that the search reports.
		return null;
	}

	@Override
	public void stopFindingDevice() {
	}
}
