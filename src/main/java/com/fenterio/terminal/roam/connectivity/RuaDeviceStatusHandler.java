/*
 * Passes the reader library's device status callbacks on to a list of connection listeners,
 * tagging each connect, disconnect and error with the connectivity type fixed at construction. The
 * list is guarded by its own lock and copied before each dispatch. Listeners then run outside the
 * lock, and adding or removing during a callback does not disturb the loop in progress.
 */
package com.fenterio.terminal.roam.connectivity;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;

import java.util.ArrayList;
import java.util.List;

public class RuaDeviceStatusHandler implements DeviceStatusHandler {

    private final static CommerceLogger logger = CommerceLogger.getLogger(RuaDeviceStatusHandler.class);

    private final ConnectivitySettings.ConnectivityType connectivityType;
    private final List<DeviceConnectionStatusHandler> handlers = new ArrayList<>();

    public RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType connectivityType) {
        this.connectivityType = connectivityType;
    }

    public void addRuaWrapperConnectionListener(DeviceConnectionStatusHandler handler) {
        synchronized (handlers) {
            // Adding a listener already present, as judged by equals, has no effect, so it is
            // notified once per event.
            if (handlers.contains(handler)) {
                return;
            }
            handlers.add(handler);
        }
    }

    public ConnectivitySettings.ConnectivityType getConnectivityType() {
        return connectivityType;
    }

    @Override
    public void onConnected() {

        logger.debug("RuaDeviceStatusHandler::onConnected");

        ArrayList<DeviceConnectionStatusHandler> local;
        synchronized (handlers) {
            // The snapshot is taken under the lock, and listeners are called outside it, so one
            // that removes itself mid-dispatch still gets this event.
            local = new ArrayList<>(handlers);
        }

        for (DeviceConnectionStatusHandler handler : local) {
            handler.onConnected(this.connectivityType);
        }
    }

    @Override
    public void onDisconnected() {

        logger.debug("RuaConnectivityHelper::onDisconnected");

        ArrayList<DeviceConnectionStatusHandler> local;
        synchronized (handlers) {
            local = new ArrayList<>(handlers);
        }

        for (DeviceConnectionStatusHandler handler : local) {
            handler.onDisconnected(this.connectivityType);
        }

        // The device manager is released only after every listener in the snapshot has seen the
        // disconnect.
        RuaDeviceManager.getInstance().releaseAfterDisconnect();
    }

    @Override
    public void onError(String error) {

        logger.debug("RuaConnectivityHelper::onError, error({})", error);

        ArrayList<DeviceConnectionStatusHandler> local;
        synchronized (handlers) {
            local = new ArrayList<>(handlers);
        }

        for (DeviceConnectionStatusHandler handler : local) {
            handler.onError(error, this.connectivityType);
        }
    }

    public void removeRuaWrapperConnectionListener(DeviceConnectionStatusHandler handler) {
        synchronized (handlers) {
            // Removing a listener that was never added does nothing.
            handlers.remove(handler);
        }
    }
}
