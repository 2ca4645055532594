/*
 * Robolectric tests that drive the Ingenico RBA reader search in RBAConnections and the PCL
 * reconnect in IngenicoRbaWrapper against the RBA SDK classes on the test classpath. The search
 * test writes its criteria into the process-wide ECLConnectionConfiguration singleton. The @After
 * method resets that singleton after every test. Search callbacks are posted from a separate
 * dispatcher thread into a BlockingQueue that the test polls with a timeout. The reconnect test
 * instead polls the wrapper through MainLooperWait until it reports a connection.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.connectivity.PclConnectivitySettings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.RBA_API;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RBA reader search against the RBA SDK stand-in's reader. */
@RunWith(RobolectricTestRunner.class)
public class RBAConnectionsTest {
    @After
    public void restoreCriteria() throws Exception {
        // The criteria live in a singleton shared by every test in the process, so they are set
        // back to null here. Without this reset, a later test would inherit the localhost address
        // set by the search test.
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(null);
    }

    /** No USB serial reader is attached here, so the search goes on to the criteria's address. */
    @Test
    public void findsReaderAtCriteriaAddressAfterMethodWithNothingAttached() throws Exception {
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(new ECLConnectionCriteria.Builder()
                .setInetAddress(new ECLInetAddress("localhost", 12000, ECLEncryptionScheme.NONE)).build());
        // The same context is handed to both the wrapper and the RBAConnections below.
        Context context = new AndroidContext(RuntimeEnvironment.getApplication());
        IngenicoRbaWrapper wrapper = new IngenicoRbaWrapper(null, context, true, null, null, null);
        // ECLDispatcher posts the listener callbacks onto this thread's looper, so they arrive off
        // the test thread.
        HandlerThread dispatcherThread = new HandlerThread("dispatcher");
        dispatcherThread.start();
        // A thread-safe queue carries events from the dispatcher thread, and a timed poll on it
        // waits without spinning.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        RBAConnections connections = new RBAConnections(new RBAConnections.RbaSearchListener() {
            @Override
            public void rbaDeviceFound(String deviceId, ECLConnectionType connectionType) {
                // Each find becomes one string made of the device id, a space and the type; a
                // reader "l3000 S0000001" found on IP gives "l3000 S0000001 IP".
                events.add(deviceId + " " + connectionType);
            }

            @Override
            public void rbaDeviceSearchDone() {
                events.add("done");
            }
        }, wrapper, new ECLDispatcher(new AndroidHandler(new android.os.Handler(dispatcherThread.getLooper()))), context,
                new RBAFactoryAndroidImplementation().getCardReaderService(context));

        // The methods are tried in list order: USB_SERIAL first, which finds nothing, then INET.
        connections.startSearch(new ArrayList<>(Arrays.asList(RbaConnectionMethod.USB_SERIAL, RbaConnectionMethod.INET)), 30);

        // poll returns null after 10 seconds with no event, so a search that never reports fails
        // this assertion instead of hanging.
        assertEquals("l3000 S0000001 IP", events.poll(10, TimeUnit.SECONDS));
        assertEquals("done", events.poll(10, TimeUnit.SECONDS));
        // After the search, the wrapper keeps the INET settings that found the reader, but it is
        // not left connected.
        assertEquals(RbaConnectionMethod.INET, wrapper.getCurrentConnectivitySettings().getConnectionMethod());
        assertFalse(wrapper.isDeviceConnected());
        dispatcherThread.quit();
    }

    /** A first connect through the PCL service that the reader drops within its 2 seconds (it restarts) connects again. */
    @Test
    public void pclFirstConnectDroppedByTheReaderConnectsAgain() throws Exception {
        IngenicoRbaWrapper wrapper = new IngenicoRbaWrapper(null, new AndroidContext(RuntimeEnvironment.getApplication()), true, null, null, null);
        PclConnectivitySettings settings = new PclConnectivitySettings(RbaConnectionMethod.BLUETOOTH_PCL) {
            @Override
            public ECLConnectionType getECLConnectionType() {
                // Overridden so the settings report BT as their connection type.
                return ECLConnectionType.BT;
            }
        };
        assertTrue(wrapper.connect(settings)); // from now on the wrapper tells these settings of a disconnect
        // Disconnects first, so the settings.connect call below makes a fresh first connect.
        wrapper.disconnect();
        // Half a second into that connect, this thread sends the reboot message through RBA_API,
        // so the reader drops the link while the connect is in progress.
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            RBA_API.ProcessMessage(MESSAGE_ID.M97_REBOOT);
        }).start();
        // A success result here means the connect survived the drop and connected again.
        assertEquals(ERROR_ID.RESULT_SUCCESS, settings.connect(true, wrapper, null, CommerceLogger.getLogger(getClass()), ""));
        assertEquals(RBA_API.ConnectionStatus.CONNECTED, RBA_API.GetConnectionStatus());
        // Waits on the main looper until the wrapper itself reports the device as connected, not
        // just the SDK status.
        MainLooperWait.runUntil(0, "connected", wrapper::isDeviceConnected);
        wrapper.disconnect();
    }
}
