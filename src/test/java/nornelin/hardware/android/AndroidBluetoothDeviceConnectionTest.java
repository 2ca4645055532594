/*
 * Checks the Bluetooth DeviceConnection from NornelinAndroidModule against Robolectric's shadow
 * adapter, with a card reader and a headset bonded before each test. Bonded device names are
 * listed, optionally filtered by address prefix. Switching Bluetooth on does nothing when the
 * adapter is unsupported. Adapter state broadcasts and ACL disconnects of the named device reach
 * the connection listener.
 */
package nornelin.hardware.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import nornelin.NornelinAndroidModule;
import nornelin.hardware.ConnectionListener;
import nornelin.hardware.DeviceConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AndroidBluetoothDeviceConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NornelinAndroidModule module = new NornelinAndroidModule(app);
    /**
     * The two devices differ in address prefix, 00:1A against 7C:11, so a vendor filter can tell
     * them apart.
     */
    private final BluetoothDevice reader = device("00:1A:22:33:44:55", "iCMP-1234");
    private final BluetoothDevice headset = device("7C:11:22:33:44:55", "Headset");

    /**
     * Builds a shadow device with the given address and sets the name the connection reports.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Before
    public void bondDevices() {
        // The connect permission is granted before the bonded set is installed on the default
        // adapter, for every test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(reader, headset));
    }

    @Test
    public void listsBondedReadersOfTheVendor() {
        DeviceConnection connection = module.providesConnections().getBluetoothConnection(module.providesContext(), null);

        // The "00:1A" prefix keeps only the reader's name, an empty vendor list yields an empty
        // list rather than every device, and the unfiltered call lists both.
        assertEquals(List.of("iCMP-1234"), connection.getConnectedDevicesForVendor(List.of("00:1A")));
        assertEquals(List.of(), connection.getConnectedDevicesForVendor(List.of()));
        assertEquals(2, connection.getConnectedDevices().size());
    }

    @Test
    public void switchingBluetoothOnADeviceWithoutBluetoothDoesNothing() {
        // With Bluetooth marked unsupported, switching on must not fail, and listing devices
        // yields nothing even for a null vendor list.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DeviceConnection connection = module.providesConnections().getBluetoothConnection(module.providesContext(), null);

        connection.switchBluetooth(true);

        assertEquals(List.of(), connection.getConnectedDevicesForVendor(null));
    }

    @Test
    public void followsBluetoothStateAndDisconnectsOfItsDevice() {
        // The name given here differs in case from the reader's "iCMP-1234", yet its disconnect is
        // still expected, so the name must be matched without regard to case.
        DeviceConnection connection = module.providesConnections().getBluetoothConnection(module.providesContext(), "ICMP-1234");
        List<String> events = new ArrayList<>();
        connection.addConnectionListener(new ConnectionListener() {
            @Override public void onDisconnect() { events.add("disconnect"); }
            @Override public void onBluetoothOff() { events.add("off"); }
            @Override public void onBluetoothOn() { events.add("on"); }
        });

        // Of these five broadcasts, only STATE_OFF, STATE_ON and the reader's disconnect should
        // produce events; TURNING_ON and the headset's disconnect are expected to produce nothing.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        // Idling the main looper delivers the broadcasts to the registered receivers before the
        // events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("off", "on", "disconnect"), events);
    }
}
