/*
 * Watches Bluetooth broadcasts for one named device and passes them on to registered listeners,
 * and it also lists bonded devices and turns the default adapter on or off. The constructor
 * registers two receivers with the Android context, and only when a name is given. The disconnect
 * receiver compares the event's device name with that name and calls onDisconnect on each listener
 * for ACL disconnects. The state receiver maps adapter OFF and ON to onBluetoothOff and
 * onBluetoothOn. Both receivers read the same listener list, which add and remove change at any
 * time.
 */
package nornelin.hardware.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import nornelin.content.android.AndroidContext;
import nornelin.hardware.ConnectionListener;
import nornelin.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android implementation of DeviceConnection
 */
public class AndroidBluetoothDeviceConnection implements DeviceConnection {
    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(AndroidBluetoothDeviceConnection.class);

    private final String bluetoothName;
    /**
     * Each add or remove copies the backing array, so the receiver loops iterate a snapshot and
     * never throw ConcurrentModificationException when a listener changes during a callback.
     */
    private final CopyOnWriteArrayList<ConnectionListener> connectionListeners;

    /**
     * Create the receiver
     */
    private final BroadcastReceiver bluetoothDeviceDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = null;
            try {
                // Reading the name can throw SecurityException when Bluetooth permission is
                // missing; the name then stays null, and the event falls to the mismatch branch
                // below.
                name = device.getName();
            } catch (SecurityException e) {
                logger.warn("AndroidBluetoothDeviceConnection::bluetoothDeviceDisconnectReceiver.onReceive: exception getting device name - {}",
                        e.getMessage());
            }
            logger.debug("AndroidBluetoothDeviceConnection::bluetoothDeviceDisconnectReceiver.onReceive for {} - our device ({})",
                    name, bluetoothName);
            // Matching is by name only and ignores case, so an event for "Pad" matches a
            // connection built with "PAD".
            if(name != null && name.equalsIgnoreCase(bluetoothName)) {
                logger.debug("received event: {} for device: {}", action, name);

                // Determine which bluetooth action
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    for (ConnectionListener listener : connectionListeners) {
                        listener.onDisconnect();
                    }
                }
            }
            else
                logger.warn("AndroidBluetoothDeviceConnection::bluetoothDeviceDisconnectReceiver.onReceive: device is null or mismatch");

        }
    };

    private final BroadcastReceiver bluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.debug("AndroidBluetoothDeviceConnection::bluetoothStateChangeReceiver.onReceive action {}", action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // With Integer.MIN_VALUE as the default, a missing extra falls through the switch;
                // TURNING_ON and TURNING_OFF fall through as well, so listeners hear only the
                // final ON or OFF.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch( state ) {
                    case BluetoothAdapter.STATE_OFF :
                        logger.debug("AndroidBluetoothDeviceConnection: BT turned off");
                        for( ConnectionListener listener : connectionListeners )
                            listener.onBluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_ON :
                        logger.debug("AndroidBluetoothDeviceConnection: BT turned on");
                        for( ConnectionListener listener : connectionListeners )
                            listener.onBluetoothOn();
                        break;
                }

            }
        }
    };

    /**
     * Constructor
     *
     * @param bluetoothName name of the bluetooth device; if null, no receivers are registered
     * @param context          context (used for registering receivers)
     */
    public AndroidBluetoothDeviceConnection(nornelin.content.Context context, String bluetoothName) {
        this.bluetoothName = bluetoothName;
        connectionListeners = new CopyOnWriteArrayList<>();
        // The cast requires the wrapper to be an AndroidContext; any other implementation throws
        // ClassCastException here.
        final android.content.Context ctx = ((AndroidContext)context).getContext();
        // With a null name no receivers are registered, so listeners never get callbacks, while
        // the query and switch methods still work.
        if(bluetoothName != null) {
            // Listen for bluetooth disconnects
            ctx.registerReceiver(
                    bluetoothDeviceDisconnectReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            logger.debug("AndroidBluetoothDeviceConnection:registered for disconnects, name={}", bluetoothName);

            // Listen for bluetooth state changes (ON, TURNING_ON, OFF, TURNING_OFF)
            ctx.registerReceiver(
                    bluetoothStateChangeReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            logger.debug("AndroidBluetoothDeviceConnection:registered for bluetooth state change, name={}", bluetoothName);
        }
        else
            logger.debug("AndroidBluetoothDeviceConnection: null name so not registering for disconnects");
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * @see DeviceConnection#removeConnectionListener(nornelin.hardware.ConnectionListener)
     */
    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public List<String> getConnectedDevices() {
        // Passing null turns off the prefix filter, so the name of every bonded device is
        // returned.
        return getConnectedDevicesForVendor(null);
    }

    @Override
    public List<String> getConnectedDevicesForVendor(List<String> vendorPrefixes) {
        // The result holds names of bonded (paired) devices, not only ones connected right now,
        // and it is empty when there is no adapter, no bonded device, or no permission.
        List<String> connectedDevices = new ArrayList<>();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            try {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        // A null prefix list accepts every device; an empty list accepts none,
                        // because the loop never sets the flag.
                        boolean checkPrefix = vendorPrefixes == null;
                        if (vendorPrefixes != null) {
                            for (String prefix : vendorPrefixes) {
                                // Prefixes are compared against the start of the hardware address,
                                // not the name, and the match is case-sensitive.
                                if (device.getAddress().startsWith(prefix)) {
                                    checkPrefix = true;
                                    break;
                                }
                            }
                        }
                        if (checkPrefix)
                            connectedDevices.add(device.getName());
                    }
                }
            }
            catch (SecurityException e) {
                logger.warn("AndroidBluetoothDeviceConnection::getConnectedDevicesForVendor: exception - {}",
                        e.getMessage());
            }
        }

        return connectedDevices;
    }

    @Override
    public String getName() {
        // Returns the name given to the constructor, which may be null.
        return bluetoothName;
    }

    @Override
    public void switchBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return;
        try {
            // Acts only when the adapter's state differs from the request, so asking for the
            // current state does nothing. A true result only means the change has started; the
            // final state arrives later as ACTION_STATE_CHANGED at bluetoothStateChangeReceiver.
            if ((enable == false) && (bluetoothAdapter.isEnabled())) {
                logger.debug("AndroidBluetoothDeviceConnection: disable BT connection");
                if (bluetoothAdapter.disable())
                    logger.debug("AndroidBluetoothDeviceConnection: BT connection is disabled");
            }
            else if ((enable == true) && (bluetoothAdapter.isEnabled() == false)) {
                logger.debug("AndroidBluetoothDeviceConnection: enable BT connection");
                if (bluetoothAdapter.enable())
                    logger.debug("AndroidBluetoothDeviceConnection: BT connection is enabled");
            }
        }
        catch (SecurityException e) {
            // A missing permission is logged and swallowed here, so the caller gets no sign that
            // the switch failed.
            logger.warn("AndroidBluetoothDeviceConnection::switchBluetooth: exception - {}",
                    e.getMessage());
        }
    }

}
