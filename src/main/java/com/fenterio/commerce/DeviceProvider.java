package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.EnumSet;
import java.util.List;

/**
 * <p>
 * Provides instances of a concrete ECLDeviceInterface type and manages device searching, shared client sockets and
 * TCP device listeners.
 * </p>
 *
 * @param <T> A concrete implementation of ECLDeviceInterface
 */
public interface DeviceProvider<T extends ECLDeviceInterface> {

    /**
     * <p>
     * Notifies the device provider that the containing application is moving to the background. Special
     * requirements during this state should be handled by the implementation.
     * </p>
     */
    void applicationMovingToBackground();

    /**
     * <p>
     * Notifies the device provider that the containing application is moving to the foreground. If any special
     * requirements need to be met, in this state, they should be handled by the implementation.
     * </p>
     */
    void applicationMovingToForeground();

    /**
     * <p>
     * Notifies the device provider that the containing application is going to terminate.
     * </p>
     */
    @SuppressWarnings("WeakerAccess")
    void applicationWillTerminate();

    /**
     * Closes a client socket provided through either injectSharedClientSocket() or duplicateAndCloseClientSocket().
     *
     * @param identifier Optional client socket identifier.
     * @return Whether or not the socket was closed
     */
    boolean closeClientSocket(String identifier);

    /**
     * <p>
     * Signals the provider to duplicate and close the shared client socket. A byte array will be returned that can
     * be passed to injectSharedClientSocket() in another process to set up the shared client socket there.
     * </p>
     *
     * @param identifier   Optional client socket identifier.
     * @param replyTimeout Max amount of time in milliseconds to wait for messages to finish before closing the socket.
     * @return Bytes with information to recreate the shared socket.
     */
    byte[] duplicateAndCloseClientSocket(String identifier, long replyTimeout);

    /**
     * Returns a list of ECLVersionInfo.
     *
     * @return a list of version info.
     */
    List<ECLVersionInfo> getVersionInfos();

    /**
     * <p>
     * Sets up the shared client socket using information passed from another process.
     * </p>
     *
     * @param data Information about the shared client socket.
     * @return True if the socket was created successfully, false otherwise
     */
    boolean injectSharedClientSocket(byte[] data);

    /**
     * Searches for a device matching the provided search criteria and allows the providing of a timeout for searching.
     *
     * @param listener           The listener to notify when searching has completed
     * @param connectionTypes    The enumeration set of connection types the device needs to support
     * @param criteria           Connection criteria instance
     * @param includePairable    True if pairable devices should be searched
     * @param searchTimeoutInSec The number of seconds to wait, if no matching device is found.
     */
    void findDevice(DeviceProviderSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes,
                    ECLConnectionCriteria criteria, boolean includePairable, int searchTimeoutInSec);

    /**
     * <p>
     * Search for an implementation of ECLDeviceInterface that can be put into a pairable state.
     * </p>
     *
     * @param listener             Listener that is notified when the pairable device is found or if the pairable
     *                             search timed out.
     * @param pairingTimeoutInSec The number of seconds to wait for pairing to occur
     */
    void findPairableDevice(DeviceProviderSearchingListener listener, int pairingTimeoutInSec);

    /**
     * Returns the default device
     */
    T getDefaultDevice();

    /**
     * Get the type of device provider.
     *
     * @return Set of enumerators used to identify a device provider.
     */
    EnumSet<ECLDeviceProviderType> getDeviceProviderTypes();

    /**
     * Start listening for incoming device connections. This will start a general-purpose device listener.
     *
     * @param deviceConnectionServerListener The listener interface for incoming devices.
     */
    void startTcpServerDeviceListener(ECLDeviceConnectionServerListener deviceConnectionServerListener);

    /**
     * For Hosted Mode apps only. Start listening for incoming device connections. This will start the device listener
     * for requests that come from the control process.
     *
     * @param deviceConnectionServerListener The listener interface for incoming devices.
     */
    void startTcpServerDeviceListenerFromHostedModeControlProcess(
            ECLDeviceConnectionServerListener deviceConnectionServerListener);

    /**
     * For Hosted Mode apps only. Start listening for incoming device connections. This will start the device listener
     * for requests that come from the transaction process.
     *
     * @param deviceConnectionServerListener The listener interface for incoming devices.
     */
    void startTcpServerDeviceListenerFromHostedModeTransactionProcess(
            ECLDeviceConnectionServerListener deviceConnectionServerListener);

    /**
     * Stop listening for incoming device connections.
     */
    void stopTcpServerDeviceListener();

    /**
     * Stop the searching that was initiated in findDevice.
     */
    void stopFindingDevice();

    /**
     * Provides a concrete instance of a connected device.
     *
     * @param deviceIdentifier The companion identifier when connecting a new device
     * @param connectionTypes The connection type enumeration set the device needs to support
     * @return A concrete interface that implements an instance of a device
     */
    T provide(String deviceIdentifier, EnumSet<ECLConnectionType> connectionTypes);

    /**
     * See the docs for the BmsInterface class.
     *
     * @param bms An implementation of the BmsInterface.
     */
    void setBridgeMaintenanceSystem(BmsInterface bms);

    /**
     * Set the listener for card reader daily reboot notifications
     *
     * @param listener A listener, or null to remove a listener.
     */
    void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener);

    /**
     * Sets a configuration item.
     *
     * @param key   The configuration item
     * @param value The value of the configuration item.
     */
    void setConfigurationItem(String key, Integer value);

    /**
     * <p>Sets the device serial number.</p>
     *
     * @param serialNumber CardReader device serial number.
     */
    void setDeviceSerialNumber(String serialNumber);

    /**
     * Set persistent settings handler.
     *
     * @param persistentSettings An implementation of ECLPersistentSettingsInterface.
     */
    void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings);

    /**
     * Sets the ECLStoreAndForwardAccountInterface.
     *
     * @param connector An implementation of the ECLStoreAndForwardAccountInterface.
     */
    void setStoreAndForward(ECLStoreAndForwardAccountInterface connector);

    /**
     * <p>
     * Sets the terminal configuration.
     * </p>
     *
     * @param terminalConfiguration The terminal configuration, or null.
     */
    void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration);

    /**
     * Set the TmsUpdateListener used for notifications during TMS updates.
     *
     * @param updateListener A listener, or null to remove a listener.
     */
    void setTmsUpdateListener(ECLTmsUpdateListener updateListener);
}
