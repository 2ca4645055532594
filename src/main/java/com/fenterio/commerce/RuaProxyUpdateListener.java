/*
 * Relays RUA device update outcomes to the registered RuaUpdateListeners. Success is passed on as
 * is, and failure is converted to an ECLCommerceError first. Only these two events are forwarded
 * here. The listener list is guarded by listenersLock, and each event goes to a copy of it, so
 * callbacks run outside the lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaWrapperUpdateListener;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fan-out proxy of RUA device update events
 */
class RuaProxyUpdateListener implements RuaWrapperUpdateListener {

    private final static Logger slf4jlogger = LoggerFactory.getLogger(RuaProxyUpdateListener.class);
    private final static CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, RuaProxyUpdateListener.class.getName());

    private final List<RuaUpdateListener> updateListeners = new ArrayList<>();
    private final Object listenersLock = new Object();

    void addUpdateListener(RuaUpdateListener listener) {
        synchronized (listenersLock) {
            updateListeners.add(listener);
        }
    }

    void removeUpdateListener(RuaUpdateListener listener) {
        synchronized (listenersLock) {
            updateListeners.remove(listener);
        }
    }

    /**
     * The copy is taken under the lock, so a callback can add or remove listeners without
     * disturbing the loop that is calling it.
     */
    private List<RuaUpdateListener> listeners() {
        synchronized (listenersLock) {
            return new ArrayList<>(updateListeners);
        }
    }

    @Override
    public void onDeviceUpdateSuccess() {
        logger.info("RuaProxyUpdateListener: onDeviceUpdateSuccess");
        for (RuaUpdateListener listener : listeners()) {
            listener.onDeviceUpdateSuccess();
        }
    }

    @Override
    public void onDeviceUpdateFailure(RuaWrapperError error) {
        logger.info("RuaProxyUpdateListener: onDeviceUpdateFailure - error = {}", error.getCode());
        // convert runs once per listener, so each listener gets its own error object carrying the
        // same code.
        for (RuaUpdateListener listener : listeners()) {
            listener.onDeviceUpdateFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }
}
