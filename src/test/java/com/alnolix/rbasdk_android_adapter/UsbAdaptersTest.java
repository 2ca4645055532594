/*
 * Tests USBAdapter in HID host mode and USB_Accessory_Adapter against Robolectric's shadow
 * UsbManager. A fake HID device with one interrupt IN endpoint and one OUT endpoint, each with
 * 8-byte packets, is registered. The host test checks how a send is split into packets with a
 * 2-byte header and how a received packet is unpacked. Both adapters reach USB through the
 * application context stored on RBASDKAdapter, which usbManager sets and the after hook clears.
 * The accessory test checks that connecting fails without permission and that the bytes written
 * land in the file backing the accessory.
 */
package com.alnolix.rbasdk_android_adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The USB host adapter and the USB accessory adapter talking to a reader on Robolectric's USB. */
@RunWith(RobolectricTestRunner.class)
public class UsbAdaptersTest {
    /**
     * Maximum packet size of both endpoints, and the packet length the test reads back and writes.
     */
    private static final int PACKET = 8;

    @After
    public void clearContext() {
        // The context is static on RBASDKAdapter, so clearing it lets
        // hostAdapterIgnoresOtherVendorsAndNeedsContext start without one.
        RBASDKAdapter.SetApplicationContext(null);
    }

    private static UsbManager usbManager() {
        // The adapters look up USB through this context, so it has to be set before any Connect
        // that should find a device.
        RBASDKAdapter.SetApplicationContext(RuntimeEnvironment.getApplication());
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** An HID reader of the reader maker's vendor id with one interrupt IN and one OUT endpoint. */
    private static UsbDevice hidReader() {
        UsbInterface hid = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
        // The direction bit is set in 0x81, so it is the IN endpoint, and 0x02 is the OUT
        // endpoint.
        hid.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, PACKET, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, PACKET, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0, 0);
        configuration.setInterfaces(new Parcelable[]{hid});
        // Vendor 0x0B00 and product 0x0080, with serial S1 returned by the stub.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0B00, 0x0080, UsbConstants.USB_CLASS_PER_INTERFACE,
                0, 0, "reader", "reader", "1", new UsbConfiguration[]{configuration}, "S1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "S1";
                    }
                });
    }

    @Test
    public void hidReaderFramesWhatItSendsAndUnframesWhatItReceives() throws Exception {
        shadowOf(usbManager()).addOrUpdateUsbDevice(hidReader(), true);
        USBAdapter adapter = new USBAdapter();
        // Connection type 1 with ids 0, 0 still finds the reader, whereas type 0 with a product id
        // one off fails in the next test.
        assertEquals(0, adapter.Connect(0, 0, 1));
        // The private connection field is read to reach the shadow's outgoing and incoming data.
        UsbDeviceConnection connection = ReflectionHelpers.getField(adapter, "m_connection");

        // 8-byte packets: a 2-byte header (report type 2, payload size), then up to 6 payload bytes
        assertEquals(9, adapter.Send("ABCDEFGHI".getBytes()));
        // Nine payload bytes need two packets, carrying six bytes and then three.
        byte[] sent = new byte[2 * PACKET];
        shadowOf(connection).readOutgoingData(sent);
        // In the second packet, header 2, 3 is followed by 'G','H','I', and its last three bytes
        // repeat 'D','E','F' from the first packet's places instead of being zero.
        assertArrayEquals(new byte[]{2, 6, 'A', 'B', 'C', 'D', 'E', 'F', 2, 3, 'G', 'H', 'I', 'D', 'E', 'F'}, sent);

        // The answer is written 300 ms later, so Receive is exercised while it waits for data.
        Thread readerAnswers = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            // With header 2 and size 3, only 'x','y','z' count as payload and the zero padding is
            // not returned.
            shadowOf(connection).writeIncomingData(new byte[]{2, 3, 'x', 'y', 'z', 0, 0, 0});
        });
        readerAnswers.start();
        assertEquals(3, adapter.Receive());
        assertArrayEquals("xyz".getBytes(), adapter.GetReceivedData());
        readerAnswers.join();
        assertEquals(0, adapter.Disconnect());
    }

    @Test
    public void hostAdapterIgnoresOtherVendorsAndNeedsContext() {
        // Before usbManager sets the context, Connect reports NOT_AVAILABLE.
        assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE), new USBAdapter().Connect(0, 0, 1));
        shadowOf(usbManager()).addOrUpdateUsbDevice(hidReader(), true);
        // connection type 0 asks for exact ids
        assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE), new USBAdapter().Connect(0x0B00, 0x0081, 0));
    }

    @Test
    public void accessoryAdapterWritesToTheOpenedAccessory() throws Exception {
        UsbManager manager = usbManager();
        UsbAccessory accessory = new UsbAccessory("maker", "reader", "card reader", "1", "uri", "S1");
        shadowOf(manager).setAttachedUsbAccessory(accessory);
        USB_Accessory_Adapter adapter = new USB_Accessory_Adapter();
        // no permission and no activity to ask for it
        assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE), adapter.Connect(0, 0, 0));

        // Once permission is granted, the same adapter instance connects.
        shadowOf(manager).grantPermission(accessory);
        assertEquals(0, adapter.Connect(0, 0, 0));
        assertEquals(3, adapter.Send(new byte[]{1, 2, 3}));
        assertEquals(1, adapter.SendByte((byte) 4));
        assertEquals(0, adapter.Disconnect());
        // The opened accessory writes to this file in Robolectric's temp directory, so it holds
        // the bytes from Send and SendByte in order.
        File file = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(),
                "usb-accessory-file");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(file.toPath()));
    }
}
