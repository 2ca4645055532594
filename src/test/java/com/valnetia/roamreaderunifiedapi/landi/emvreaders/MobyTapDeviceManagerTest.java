/*
 * Runs the device manager under Robolectric against a reader adapter for one device, recording
 * status events and response maps in lists. Callbacks arrive through the main looper, so tests
 * advance it with idle before checking. The tests cover initialize and release, local device
 * search, text and backlight commands on the display control, and commands the device does not
 * support.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.communicationadapter.StandInReaderAdapter;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MobyTapDeviceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = MobyTapDeviceManager.getInstance();
    private final StandInReaderAdapter reader = new StandInReaderAdapter(DeviceType.MOBYTAP, "MT-0001");
    private final List<String> events = new ArrayList<>();
    private final List<Map<Parameter, Object>> responses = new ArrayList<>();

    /**
     * Records each status callback as a string, so the order and count of connects and disconnects
     * can be compared as a list.
     */
    private final DeviceStatusHandler statusHandler = new DeviceStatusHandler() {
        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onError(String message) {
            events.add("error " + message);
        }
    };

    /**
     * Keeps every response map in arrival order and ignores progress messages.
     */
    private final DeviceResponseHandler responseHandler = new DeviceResponseHandler() {
        @Override
        public void onResponse(Map<Parameter, Object> data) {
            responses.add(data);
        }

        @Override
        public void onProgress(ProgressMessage message, String additionalMessage) {
        }
    };

    /**
     * Advances the main looper's clock by 600 ms and runs what falls due, so posted callbacks and
     * delayed responses arrive before the assertions.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void initializeOpensTheLinkAndReleaseClosesIt() {
        // initialize reports ready at once, but the connected callback arrives only after the
        // looper runs, so idle comes before the events check.
        assertTrue(manager.initialize(context, statusHandler, reader));
        assertTrue(manager.isReady());
        idle();
        assertEquals(List.of("connected"), events);

        // release likewise returns true at once, and disconnected is delivered only after idle.
        assertTrue(manager.release());
        idle();
        assertFalse(manager.isReady());
        assertEquals(List.of("connected", "disconnected"), events);
    }

    @Test
    public void searchFindsTheLocalReader() {
        List<Device> found = new ArrayList<>();
        manager.searchDevices(context, new SearchListener() {
            @Override
            public void onDeviceDiscovered(Device device) {
                found.add(device);
            }

            @Override
            public void onDiscoveryComplete() {
                events.add("complete");
            }
        });
        // No idle runs here, so discovery and completion are expected before searchDevices
        // returns. The one local device found also becomes the available list.
        assertEquals(1, found.size());
        assertEquals(DeviceType.MOBYTAP, found.get(0).getType());
        assertEquals(CommunicationType.Local, found.get(0).getConnectionType());
        assertEquals(List.of("complete"), events);
        assertEquals(found, manager.getAvailableDevices());
    }

    @Test
    public void displayTextShowsOnTheReaderAndBadInputIsRefused() {
        manager.initialize(context, statusHandler, reader);
        idle();
        DisplayControl display = manager.getDisplayControl();

        // Row 2 is written in ASCII. The EMVL9 call and the backlight level of 101 are both
        // expected to be refused with InvalidParameters, so only one display row gets set.
        display.writeText(2, 0, DisplayTextCharset.ASCII, "Tap card", responseHandler);
        display.writeText(3, 0, DisplayTextCharset.EMVL9, "Not sent", responseHandler);
        display.setBacklightControl(true, (byte) 101, responseHandler);
        idle();

        assertEquals("Tap card", reader.getDisplay().get(2));
        assertEquals(1, reader.getDisplay().size());
        // Responses are indexed in call order: 0 is the written text, 1 the refused text, 2 the
        // backlight.
        assertEquals(ResponseCode.Success, responses.get(0).get(Parameter.ResponseCode));
        assertEquals(Command.DisplayText, responses.get(0).get(Parameter.Command));
        assertEquals(ErrorCode.InvalidParameters, responses.get(1).get(Parameter.ErrorCode));
        assertEquals(Command.SetBacklightControl, responses.get(2).get(Parameter.Command));
        assertEquals(ErrorCode.InvalidParameters, responses.get(2).get(Parameter.ErrorCode));
        manager.release();
    }

    @Test
    public void unsupportedCommandsAnswerNotSupported() {
        // Neither command is preceded by initialize, yet both are expected to answer through the
        // handler, battery info with Error and CommandNotSupported.
        manager.getBatteryStatus(responseHandler);
        manager.resetDevice(responseHandler);
        idle();

        assertEquals(Command.BatteryInfo, responses.get(0).get(Parameter.Command));
        assertEquals(ResponseCode.Error, responses.get(0).get(Parameter.ResponseCode));
        assertEquals(ErrorCode.CommandNotSupported, responses.get(0).get(Parameter.ErrorCode));
        assertEquals(Command.ResetDevice, responses.get(1).get(Parameter.Command));
        // The two-argument initialize, with no reader adapter, is expected to fail.
        assertFalse(manager.initialize(context, statusHandler));
    }
}
