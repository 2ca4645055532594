/*
 * Receives the RUA wrapper's operation callbacks and forwards each one to the registered
 * RuaTransactionListeners. Wrapper errors become commerce errors through
 * RuaWrapperErrorToCommerceError. Device information becomes a CardReaderDeviceStatus, and a CAPK
 * date becomes an ECLCardReaderKeysResult. The listener list is the only shared state, and
 * listenersLock guards it. Every dispatch loops over a copy, so callbacks run outside the lock.
 * disconnected empties the list, so each listener gets one final onError and must be added again
 * to hear later events.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaWrapperOperationListener;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fan-out proxy of RUA operation events: each event, converted to the SDK's types, goes to every
 * registered {@link RuaTransactionListener}.
 */
class RuaProxyOperationsListener implements RuaWrapperOperationListener {

    private final static Logger slf4jlogger = LoggerFactory.getLogger(RuaProxyOperationsListener.class);
    private final static CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, RuaProxyOperationsListener.class.getName());

    /**
     * Listeners are kept in insertion order and guarded by listenersLock. ArrayList keeps
     * duplicates, so a listener added twice gets every event twice. A single remove drops only its
     * first occurrence.
     */
    private final List<RuaTransactionListener> transactionListeners = new ArrayList<>();
    private final Object listenersLock = new Object();

    void addTransactionListener(RuaTransactionListener listener) {
        synchronized (listenersLock) {
            transactionListeners.add(listener);
        }
    }

    void removeTransactionListener(RuaTransactionListener listener) {
        synchronized (listenersLock) {
            transactionListeners.remove(listener);
        }
    }

    /**
     * Fails every pending operation with the error; the listeners are dropped.
     */
    void disconnected(ECLCommerceError error) {
        // The copy and the clear happen in one lock hold. A listener registered after that point
        // is not failed by this call and stays registered, and that includes one added from inside
        // onError.
        List<RuaTransactionListener> listeners;
        synchronized (listenersLock) {
            listeners = new ArrayList<>(transactionListeners);
            transactionListeners.clear();
        }
        for (RuaTransactionListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Listeners are called on a snapshot, outside the lock, so they may remove themselves.
     */
    private List<RuaTransactionListener> listeners() {
        synchronized (listenersLock) {
            return new ArrayList<>(transactionListeners);
        }
    }

    @Override
    public void onStatusUpdate(RuaWrapperStatus status) {
        // Status updates pass through unconverted, still as the wrapper's own RuaWrapperStatus
        // type.
        for (RuaTransactionListener listener : listeners()) {
            listener.onStatusUpdate(status);
        }
    }

    @Override
    public void onCardReadDataAvailable(RuaCardData cardData) {
        logger.info("RuaProxyOperationsListener: onCardReadDataAvailable");
        for (RuaTransactionListener listener : listeners()) {
            listener.onCardReadDataAvailable(cardData);
        }
    }

    @Override
    public void onCardReadFailure(RuaWrapperError error) {
        // The log reads the wrapper code before conversion. convert is called once per listener,
        // so each listener gets its own ECLCommerceError instance with the same mapped code.
        logger.info("RuaProxyOperationsListener: onCardReadFailure - error = {}", error.getCode());
        for (RuaTransactionListener listener : listeners()) {
            listener.onCardReadFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }

    @Override
    public void onCancelCardReadCompleted() {
        for (RuaTransactionListener listener : listeners()) {
            listener.onCancelCardReadCompleted();
        }
    }

    @Override
    public void onDeviceStatusCompleted(RuaDeviceInformation deviceInformation) {
        logger.info("RuaProxyOperationsListener: onDeviceStatusCompleted");
        // The reader reports only its charge level: the level and charging states stay unknown.
        String batteryLevel = deviceInformation.getBatteryLevel();
        // The connection state is fixed at CONNECTED. A null level stays null. Any other level is
        // trimmed and parsed, so " 85" becomes 85L. A level that is not a whole number makes
        // Long.valueOf throw NumberFormatException before any listener is called.
        CardReaderDeviceStatus deviceStatus = new CardReaderDeviceStatus(ECLDeviceConnectionState.CONNECTED,
                batteryLevel == null ? null : Long.valueOf(batteryLevel.trim()),
                ECLDeviceBatteryChargeLevelState.UNKNOWN, ECLDeviceBatteryChargingState.UNKNOWN);
        for (RuaTransactionListener listener : listeners()) {
            listener.onDeviceStatusCompleted(deviceStatus);
        }
    }

    @Override
    public void onDeviceStatusFailure(RuaWrapperError error) {
        for (RuaTransactionListener listener : listeners()) {
            listener.onDeviceStatusFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }

    @Override
    public void onEmvCapkUpdateCompleted(String emvCapkDate) {
        logger.info("RuaProxyOperationsListener: onEmvCapkUpdateCompleted - {}", emvCapkDate);
        for (RuaTransactionListener listener : listeners()) {
            // Each listener receives its own result object, and every one wraps the same CAPK date
            // string.
            listener.onEmvCapkUpdateCompleted(new ECLCardReaderKeysResult(emvCapkDate));
        }
    }

    @Override
    public void onEmvCapkUpdateFailure(RuaWrapperError error) {
        for (RuaTransactionListener listener : listeners()) {
            listener.onEmvCapkUpdateFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }

    @Override
    public void onRebootDeviceStarting() {
        for (RuaTransactionListener listener : listeners()) {
            listener.onRebootDeviceStarting();
        }
    }

    @Override
    public void onRebootDeviceFailure(RuaWrapperError error) {
        for (RuaTransactionListener listener : listeners()) {
            listener.onRebootDeviceFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }

    @Override
    public void onSetShutdownTimeoutCompleted() {
        for (RuaTransactionListener listener : listeners()) {
            listener.onSetShutdownTimeoutCompleted();
        }
    }

    @Override
    public void onSetShutdownTimeoutFailure(RuaWrapperError error) {
        for (RuaTransactionListener listener : listeners()) {
            listener.onSetShutdownTimeoutFailure(RuaWrapperErrorToCommerceError.convert(error));
        }
    }
}
