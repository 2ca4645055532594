package nornelin.hardware;

/**
 * Told when Bluetooth turns on or off and when the device disconnects.
 */
public interface ConnectionListener {
    void onDisconnect();

    void onBluetoothOff();

    void onBluetoothOn();
}
