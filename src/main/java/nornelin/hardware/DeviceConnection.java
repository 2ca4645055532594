package nornelin.hardware;

import java.util.List;

/**
 * Connection to a device by its name, such as a Bluetooth card reader.
 */
public interface DeviceConnection {
    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    /**
     * @return names of all known devices
     */
    List<String> getConnectedDevices();

    /**
     * @param vendorPrefixes address prefixes of the vendors; null for all
     * @return names of the known devices of those vendors
     */
    List<String> getConnectedDevicesForVendor(List<String> vendorPrefixes);

    /**
     * @return name of the device
     */
    String getName();

    /**
     * Turn Bluetooth on or off.
     */
    void switchBluetooth(boolean enable);
}
