/*
 * Relays connection events from the reader wrapper to SDK-level connection listeners. Per event,
 * device information is converted to attributes, or a wrapper error to a commerce error, once, and
 * that same object goes to every listener. The listener list is the only shared state, and every
 * access to it locks on the list itself. Callbacks run outside that lock on a snapshot, so a
 * listener added or removed during a dispatch takes effect only from the next event.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper's connection listener: relays each connection event to the RBAConnectionListeners
 * registered at that moment, in the order they were added, over a copy so a listener may remove
 * itself while it is called.
 */
class RBAProxyConnectionListener implements IngenicoRbaWrapperConnectionListener {
    /**
     * Duplicates are allowed: a listener added twice is called twice per event, and one remove
     * drops only its first occurrence.
     */
    private final List<RBAConnectionListener> listeners = new ArrayList<>();

    void addConnectionListener(RBAConnectionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeConnectionListener(RBAConnectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The copy is made under the lock, so iteration never races with add or remove. The lock is
     * released before any callback runs, so a slow listener does not hold up registration on other
     * threads.
     */
    private List<RBAConnectionListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason) {
        // Converted before the loop, so all listeners share one attributes instance. If conversion
        // throws, no listener is notified.
        ECLCardReaderAttributes attributes = RBADeviceInformationToCardReaderAttributes.convert(deviceInformation);
        // The loop has no catch, so a listener that throws stops delivery to the listeners after
        // it in the snapshot. This holds for every event below.
        for (RBAConnectionListener listener : snapshot()) {
            listener.onDeviceConnect(attributes, connectivitySettings, reason);
        }
    }

    @Override
    public void uponReconnectingDevice(ECLConnectionType connectionType) {
        for (RBAConnectionListener listener : snapshot()) {
            listener.onReconnectingDevice(connectionType);
        }
    }

    @Override
    public void onDeviceReconnectFailure() {
        for (RBAConnectionListener listener : snapshot()) {
            listener.onDeviceReconnectFailure();
        }
    }

    @Override
    public void onDeviceDisconnect(boolean reconnectImminent, ECLDeviceConnectionChangeReason reason) {
        for (RBAConnectionListener listener : snapshot()) {
            listener.onDisconnect(reconnectImminent, reason);
        }
    }

    @Override
    public void onDeviceConnectFailure(IngenicoRbaWrapperError error) {
        // The error is converted once and the same commerce error is passed to every listener.
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBAConnectionListener listener : snapshot()) {
            listener.onDeviceConnectFailure(commerceError);
        }
    }
}
