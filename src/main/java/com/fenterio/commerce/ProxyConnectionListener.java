/*
 * Fans out connection events from one card reader plugin connection listener to any number of
 * registered listeners. Adding, removing and copying the list all synchronize on one private lock.
 * Each event works on a copy taken under that lock, so listeners run outside the lock, and a
 * listener may add or remove listeners during a callback without upsetting the loop. Listeners are
 * called in registration order. A listener registered twice is called twice per event.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.listener.CardReaderPluginConnectionListener;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CardReaderPluginConnectionListener class that delegates calls to other CardReaderPluginConnectionListeners
 */
class ProxyConnectionListener implements CardReaderPluginConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(ProxyConnectionListener.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ProxyConnectionListener.class.getName());

    /**
     * Every access to connectionListeners goes through a synchronized block on this object.
     */
    private final Object lock = new Object();
    /**
     * Duplicates are kept; remove deletes only the first matching entry, so a listener added twice
     * must be removed twice.
     */
    private final List<CardReaderPluginConnectionListener> connectionListeners = new ArrayList<>();

    void addConnectionListener(CardReaderPluginConnectionListener connectionListener) {
        commerceLogger.debug("ProxyConnectionListener::addConnectionListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("ProxyConnectionListener::addConnectionListener - lock acquired");
            connectionListeners.add(connectionListener);
        }
    }

    void removeConnectionListener(CardReaderPluginConnectionListener connectionListener) {
        commerceLogger.debug("ProxyConnectionListener::removeConnectionListener - require lock");
        synchronized (lock) {
            commerceLogger.debug("ProxyConnectionListener::removeConnectionListener - lock acquired");
            connectionListeners.remove(connectionListener);
        }
    }

    /**
     * Calls {@link CardReaderPluginConnectionListener#uponReconnectingDevice(ECLConnectionType)} on all registered listeners
     */
    @Override
    public void uponReconnectingDevice(ECLConnectionType type) {
        commerceLogger.info("ProxyConnectionListener: uponReconnectingDevice");
        // The snapshot is taken when the event fires. A listener added after that misses this
        // event, and one removed after that still receives it.
        for (CardReaderPluginConnectionListener connectionListener : getCopyOfConnectionListeners())
            connectionListener.uponReconnectingDevice(type);
    }

    /**
     * Calls {@link CardReaderPluginConnectionListener#onDeviceReconnectFailure()} on all registered listeners
     */
    @Override
    public void onDeviceReconnectFailure() {
        commerceLogger.info("ProxyConnectionListener: onDeviceReconnectFailure");
        for (CardReaderPluginConnectionListener connectionListener : getCopyOfConnectionListeners())
            connectionListener.onDeviceReconnectFailure();
    }

    /**
     * Calls {@link CardReaderPluginConnectionListener#onDeviceConnect(ECLCardReaderAttributes, ECLDeviceConnectionChangeReason)} on all registered listeners
     */
    @Override
    public void onDeviceConnect(ECLCardReaderAttributes attributes, ECLDeviceConnectionChangeReason reason) {
        commerceLogger.info("ProxyConnectionListener: onDeviceConnect");
        for (CardReaderPluginConnectionListener connectionListener : getCopyOfConnectionListeners())
            connectionListener.onDeviceConnect(attributes, reason);
    }

    /**
     * Calls {@link CardReaderPluginConnectionListener#onDeviceConnectFailure(ECLCommerceError)} on all registered listeners
     */
    @Override
    public void onDeviceConnectFailure(ECLCommerceError error) {
        commerceLogger.info("ProxyConnectionListener: onDeviceConnectFailure - error = {}", error.getCode());
        for (CardReaderPluginConnectionListener connectionListener : getCopyOfConnectionListeners())
            connectionListener.onDeviceConnectFailure(error);
    }

    @Override
    public void onDeviceDisconnect(boolean gracefulDisconnect, ECLDeviceConnectionChangeReason reason) {
        commerceLogger.info("ProxyConnectionListener: onDeviceDisconnect");
        for (CardReaderPluginConnectionListener connectionListener : getCopyOfConnectionListeners())
            connectionListener.onDeviceDisconnect(gracefulDisconnect, reason);

    }

    /**
     * Copies inside the lock and returns the copy, so callers iterate without holding the lock and
     * other threads are not blocked while listener callbacks run.
     */
    private List<CardReaderPluginConnectionListener> getCopyOfConnectionListeners() {
        commerceLogger.debug("ProxyConnectionListener::getCopyOfConnectionListeners - require lock");
        synchronized (lock) {
            commerceLogger.debug("ProxyConnectionListener::getCopyOfConnectionListeners - lock acquired");
            return new ArrayList<>(connectionListeners);
        }
    }
}
