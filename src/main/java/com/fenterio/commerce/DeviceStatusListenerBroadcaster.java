package com.fenterio.commerce;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 *
 * This is a faux Listener that propagates Device Status events to one or more listeners.
 *
 */
class DeviceStatusListenerBroadcaster implements ECLDeviceStatusListener {
	ECLDispatcher dispatcher;
	List<ECLDeviceStatusListener> listeners;

	DeviceStatusListenerBroadcaster(ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		listeners = new CopyOnWriteArrayList<>();
	}

	/**
	 * Duplicates are skipped by equals(), so a listener added twice still receives each event
	 * once.
	 */
	void addListener(ECLDeviceStatusListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	void removeListener(ECLDeviceStatusListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		listeners.remove(listener);
	}

	@Override
	public void deviceConnectionStateChanged(final ECLDeviceInterface device, final ECLDeviceConnectionState connectionState) {
		// The loop runs later on the dispatcher and walks a snapshot of the listener list. Listeners
		// added or removed before it runs change who receives the event. Changes made while it is
		// iterating apply to later events.
		dispatcher.postRunnable(() -> {
			for (ECLDeviceStatusListener listener : listeners) {
				listener.deviceConnectionStateChanged(device, connectionState);
			}
		});
	}

	@Override
	public void devicePowerStateChanged(final ECLDeviceInterface device, final ECLDevicePowerState powerState) {
		dispatcher.postRunnable(() -> {
			for (ECLDeviceStatusListener listener : listeners) {
				listener.devicePowerStateChanged(device, powerState);
			}
		});
	}

	@Override
	public void refreshStatusDidFail(final ECLDeviceInterface device, final List<ECCError> errors) {
		dispatcher.postRunnable(() -> {
			for (ECLDeviceStatusListener listener : listeners) {
				listener.refreshStatusDidFail(device, errors);
			}
		});
	}

	@Override
	public void refreshStatusDidComplete() {
		dispatcher.postRunnable(() -> {
			for (ECLDeviceStatusListener listener : listeners) {
				listener.refreshStatusDidComplete();
			}
		});
	}
}
