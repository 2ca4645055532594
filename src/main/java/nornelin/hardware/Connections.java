package nornelin.hardware;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
import nornelin.hardware.android.AndroidBluetoothDeviceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the connections to devices attached to this Android device.
 */
public class Connections {
    private final Context context;

    /**
     * Constructor
     * @param context context (an AndroidContext, used to reach the USB service)
     */
    public Connections(Context context) {
        this.context = context;
    }

    /**
     * @return the USB serial ports of the devices whose vendor id and product id are in one of the
     * groups; empty when there is no USB service
     */
    public List<Connection> getSerialConnectionsForDeviceGroups(List<DeviceGroup> groups) {
        List<Connection> connections = new ArrayList<>();
        UsbManager usbManager = (UsbManager) ((AndroidContext) context).getContext()
                .getSystemService(android.content.Context.USB_SERVICE);
        if (usbManager == null || groups == null)
            return connections;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (DeviceGroup group : groups) {
                if (group.getGroupId() == device.getVendorId()
                        && group.getProductIds().contains(device.getProductId())) {
                    connections.add(new Connection(device.getProductName(), device.getDeviceName()));
                    break;
                }
            }
        }
        return connections;
    }

    /**
     * @param context       context to register for Bluetooth events with
     * @param bluetoothName name of the device; null to only list devices
     * @return connection to the named Bluetooth device
     */
    public DeviceConnection getBluetoothConnection(Context context, String bluetoothName) {
        return new AndroidBluetoothDeviceConnection(context, bluetoothName);
    }
}
