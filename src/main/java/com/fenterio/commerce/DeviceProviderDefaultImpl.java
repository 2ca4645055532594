/*
 * Gives do-nothing or fixed-result bodies to part of DeviceProvider, so a subclass writes only the
 * rest, such as lifecycle, search and provide, and overrides these where it needs to. The socket
 * methods report failure: false or null.
 */
package com.fenterio.commerce;

/**
 * <p>
 *     Default implementation for some DeviceProvider methods.
 * </p>
 *
 * @param <T> A concrete implementation of ECLDeviceInterface
 */
public abstract class DeviceProviderDefaultImpl<T extends ECLDeviceInterface> implements DeviceProvider<T> {
    // ------------------------------------------------------------------------------------------
    // Default Implementations, meant to be overridden
    // ------------------------------------------------------------------------------------------
    @Override
    public void applicationWillTerminate() {}

    /**
     * False tells the caller that no socket was closed.
     */
    @Override
    public boolean closeClientSocket(String identifier) { return false; }

    /**
     * Gives null rather than an empty array, so a caller must check for null before passing the
     * result to injectSharedClientSocket.
     */
    @Override
    public byte[] duplicateAndCloseClientSocket(String id, long timeout) { return null; }

    /**
     * False reports that no shared socket was set up, whatever data is given.
     */
    @Override
    public boolean injectSharedClientSocket(byte[] data) { return false; }

    @Override
    public void setBridgeMaintenanceSystem(BmsInterface bms) {}

    /**
     * Ignores every key and value, null included.
     */
    @Override
    public void setConfigurationItem(String key, Integer value) {}

    @Override
    public void setDeviceSerialNumber(String deviceSerialNumber) {}

    @Override
    public void setStoreAndForward(ECLStoreAndForwardAccountInterface connector) {}

    @Override
    public void setTmsUpdateListener(ECLTmsUpdateListener updateListener) {}

    /**
     * The listener is never called, so no incoming device is reported until a subclass overrides
     * this.
     */
    @Override
    public void startTcpServerDeviceListener(
            ECLDeviceConnectionServerListener deviceConnectionServerListener) {}

    @Override
    public void startTcpServerDeviceListenerFromHostedModeControlProcess(
            ECLDeviceConnectionServerListener deviceConnectionServerListener) {}

    @Override
    public void startTcpServerDeviceListenerFromHostedModeTransactionProcess(
            ECLDeviceConnectionServerListener deviceConnectionServerListener) {}

    @Override
    public void stopTcpServerDeviceListener() {}
}
