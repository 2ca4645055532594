package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

/**
 * Contains methods which manage peripherals.
 *
 * User needs to initialize the devices by calling findDevices or findPairableDevices first to retrieve a Device.
 */
public interface ECLDevicesInterface<DeviceType> {

    /**
     * Informs the SDK that the application is moving to the foreground.
     */
    void applicationMovingToForeground();

    /**
     * Informs the SDK that the application is moving to the background.
     */
    void applicationMovingToBackground();

    /**
     * Informs the SDK that the application is going to be terminated.
     */
    void applicationWillTerminate();

    /**
     * Used to add an ECLDeviceStatusListener listener to be notified on device status events.
     *
     * @param statusListener Listener to be notified of the device status events.
     */
    void addStatusListener(ECLDeviceStatusListener statusListener);

    /**
     * Used to remove an ECLDeviceStatusListener listener from being notified on device status events.
     *
     * @param statusListener Listener to remove.
     */
    void removeStatusListener(ECLDeviceStatusListener statusListener);

    /**
     * Used to find supported available devices in vicinity. The ECLFindDevicesListener listener receives information about available devices.
     *
     * @param findDevicesListener Listener receives information about available devices or any errors encountered while looking for devices.
     * @param allowConcurrentInProgressTransactions Whether the device can be seized before it finishes its current pending command.
     * @param duration How long to scan for devices.
     * @return Any errors received.
     */
    ECCError findDevices(ECLFindDevicesListener findDevicesListener, boolean allowConcurrentInProgressTransactions, int duration);

    /**
     * Used to find available pairable devices. The ECLFindDevicesListener listener receives information about available pairable devices.
     *
     * @param findDevicesListener Listener receives information about available pairable devices or any errors encountered while looking for devices.
     * @param duration How long to scan for devices.
     * @return Any errors received.
     */
    ECCError findPairableDevices(ECLFindDevicesListener findDevicesListener, int duration);

    /**
     * Stops scanning for available devices.
     */
    void stopFindingDevices();

    /**
     * Sets the connection with an available device.
     *
     * @param device A derived ECLDevice class instance descriptor.
     * @param connection The connection types to use.
     * @return The device to use or null if the device is not available.
     */
    DeviceType selectDevice(String device, EnumSet<ECLConnectionType> connection);

    /**
     * Sets the desired connection with an available device.
     *
     * @param bluetoothName A derived ECLDevice class instance descriptor.
     * @param expectedDeviceConnectionType The desired preference and type of transport to be used.
     * @return The device to use or null if the device was not able to be set to use.
     */
    @Deprecated
    DeviceType setDeviceToUse(String bluetoothName, EnumSet<ECLDeviceConnectionType> expectedDeviceConnectionType);

    /**
     * Used to find available devices of the given connection types.
     *
     * @param listener Listener receives information about available devices or any errors encountered while looking for devices.
     * @param deviceTypes The set of device connection types to search for.
     * @param timeout How long to scan for devices.
     * @return Any errors received.
     */
    @Deprecated
    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> deviceTypes, int timeout);

    /**
     * Used to find available pairable devices.
     *
     * @param listener Listener receives information about available pairable devices or any errors encountered while looking for devices.
     * @param timeout How long to scan for devices.
     * @return Any errors received.
     */
    @Deprecated
    ECCError findPairableDevices(ECLDevicesSearchingListener listener, int timeout);

    /**
     * Used to find available devices of the given connection types, with an option to disconnect.
     *
     * @param listener Listener receives information about available devices or any errors encountered while looking for devices.
     * @param deviceTypes The set of device connection types to search for.
     * @param allowConcurrentInProgressTransactions Whether the device can be seized before it finishes its current pending command.
     * @param timeout How long to scan for devices.
     * @return Any errors received.
     */
    @Deprecated
    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> deviceTypes, boolean allowConcurrentInProgressTransactions, int timeout);

    /**
     * Returns the selected device object if one is available.
     */
    DeviceType getSelectedDevice();

    /**
     * Indicates whether a Device device is present or not.
     *
     * @return boolean
     */
    boolean hasDevice();

    /**
     * Used to find available devices of the given connection and provider types, with an option to disconnect.
     *
     * @param listener Listener receives information about available devices or any errors encountered while looking for devices.
     * @param deviceTypes The set of device connection types to search for.
     * @param providerTypes Optional, the set of provider types to search for.
     * @param allowConcurrentInProgressTransactions Whether the device can be seized before it finishes its current pending command.
     * @param timeout How long to scan for devices.
     * @return Any errors received.
     */
    @Deprecated
    ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> deviceTypes, EnumSet<ECLDeviceProviderType> providerTypes, boolean allowConcurrentInProgressTransactions, int timeout);

    /**
     * Used to set the device the app expects to have on its next launch.
     *
     * @param serialNumber The serial number of the device.
     */
    @SupportedSince(Version = "5.2.0")
    void setDeviceSerialNumber(String serialNumber);

    /**
     * Starts listening for incoming device connections.
     *
     * @param listener Listener notified of incoming device connections.
     */
    @SupportedSince(Version = "5.2.0")
    void startListeningForIncomingDeviceConnections(ECLDeviceConnectionServerListener listener);

    /**
     * Stop listening for incoming device connections.
     */
    @SupportedSince(Version = "5.2.0")
    void stopListeningForIncomingDeviceConnections();

    /**
     * Used to find available devices of the given connection and provider types.
     * @param listener       Listener receives information about available devices or any errors encountered while looking for devices.
     * @param deviceTypes    The set of all device connection types for devices this method should search for
     * @param providerTypes  Optional, the set of provider types to search for.
     * @param timeout        How long to scan for devices.
     * @return Any errors received.
     */
    @Deprecated
    ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> deviceTypes, EnumSet<ECLDeviceProviderType> providerTypes, int timeout);

    /**
     * Used to find pairable devices of the given provider types.
     * @param listener       Listener receives information about available pairable devices or any errors encountered while looking for devices.
     * @param providerTypes  Optional, the set of provider types to search for.
     * @param timeout        How long to scan for devices.
     * @return Any errors received.
     */
    @Deprecated
    ECCError findPairableDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceProviderType> providerTypes, int timeout);

    /**
     * @param serviceDevicesListener - sdk application specific listener
     */
    @SupportedSince(Version = "5.7.0")
    void startListeningForIncomingDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener serviceDevicesListener);

    /**
     * @param injectedDevicesListener - sdk application specific listener
     */
    @SupportedSince(Version = "5.7.0")
    void startListeningForInjectedDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener injectedDevicesListener);

    /**
     * Adds configuration value for a provider
     * @param settingName name of the setting
     * @param settingValue value of the setting
     */
    @SupportedSince(Version = "5.7.0")
    void setConfigurationItem(String settingName, Integer settingValue);

    /**
     * @param providerType the device provider type
     * @param secureTransportSharedBytes shared client socket details
     * @return YES or NO
     */
    @SupportedSince(Version = "5.7.0")
    boolean injectSharedClientSocket(ECLDeviceProviderType providerType, byte[] secureTransportSharedBytes);

    /**
     * @param providerType the device provider type
     * @param clientSocketDescriptor the client socket descriptor
     */
    @SupportedSince(Version = "5.7.0")
    boolean closeClientSocket(ECLDeviceProviderType providerType, String clientSocketDescriptor);

    /**
     * @param providerType the device provider type
     * @param clientSocket the client socket
     * @param uniqueId unique id of the connection
     * @return byte array with connection unique details
     */
    @SupportedSince(Version = "5.7.0")
    byte[] duplicateAndCloseClientSocket(ECLDeviceProviderType providerType, String clientSocket, long uniqueId);

}
