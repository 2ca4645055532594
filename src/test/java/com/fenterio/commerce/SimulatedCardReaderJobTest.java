/*
 * Drives the simulated card reader through an account created with no payment gateway, in the
 * order an app would: initialize the SDK, create the account, search, select the reader and
 * connect it, then refresh, update, update keys, reset or reboot. Dynamic proxies record listener
 * calls as text in the events list, and every wait polls that list or the reader state with
 * runUntil. Each test calls the helpers again, so it builds its own account and reader.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenterio.commerce.datatype.ECLConnectionType;

import nornelin.content.android.AndroidContext;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimulatedCardReaderJobTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Filled by every recorder proxy in call order; JUnit creates a new test instance per test
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** Records the calls of a listener interface by name; getApplicationContext answers the app. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getApplicationContext": return new AndroidContext(application);
                // hashCode and equals are answered by identity so the SDK can compare or hash the
                // listener. Left to the default branch they would return null, which cannot become
                // the primitive int or boolean those methods return.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName();
                default:
                    // Any other call is noted by its method name, plus its first argument when
                    // that is a String. This gives entries such as devicesSearchFound
                    // SimulatedCardReader, which the tests match exactly.
                    events.add(method.getName() + (args != null && args.length > 0 && args[0] instanceof String ? " " + args[0] : ""));
                    // A proxy method with a primitive boolean result cannot return null, so such
                    // methods get false; all other methods get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    private ECLAccountInterface createAccountWithoutGateway() {
        assertNull(ECLCommerceAndroid.initialize(application, new AndroidContext(application)));
        // A one-element array lets the lambda below store the account, since a lambda can only
        // capture effectively final locals.
        final ECLAccountInterface[] account = new ECLAccountInterface[1];
        ECLAccountListener listener = recorder(ECLAccountListener.class);
        ECLAccountListener capturing = (ECLAccountListener) Proxy.newProxyInstance(ECLAccountListener.class.getClassLoader(),
                new Class<?>[]{ECLAccountListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("accountDidInitialize")) {
                        account[0] = (ECLAccountInterface) args[0];
                    }
                    // Forwarding to the recorder keeps the call in events, so the wait below can
                    // see it.
                    return method.invoke(listener, args);
                });
        ECLCommerce.createAccount(capturing, ECLCommerce.commerceFactories.getDispatcher(), ECLPaymentGatewayType.None);
        // Waiting for either outcome lets a failed creation end the wait. The caller then gets
        // null, and the assertion in the test shows the recorded events.
        runUntil(100, events, () -> events.contains("accountDidInitialize") || events.contains("accountDidFailToInitialize"));
        return account[0];
    }

    /** Job: an account without payment gateway is created and reported to the listener. */
    @Test
    public void createAccountWithoutGatewayReportsSuccess() {
        assertNotNull(events.toString(), createAccountWithoutGateway());
    }

    /** Finds, selects, connects and initializes the simulated card reader, as the app does. */
    private ECLCardReaderInterface connectSimulatedReader() {
        ECLAccountInterface account = createAccountWithoutGateway();
        // The simulated providers name no provider type, so the search asks every provider (null types).
        assertNull(account.getCardReaders().findDevices(recorder(ECLDevicesSearchingListener.class),
                ECLDeviceConnectionType.enumSetForAll(), null, 5));
        runUntil(100, events, () -> events.contains("devicesSearchDone"));
        assertTrue(events.toString(), events.contains("devicesSearchFound SimulatedCardReader"));

        ECLCardReaderInterface reader = account.getCardReaders().selectDevice("SimulatedCardReader", EnumSet.allOf(ECLConnectionType.class));
        assertNotNull(reader);
        reader.addConnectionListener(recorder(ECLCardReaderListener.class));
        reader.addStatusListener(recorder(ECLDeviceStatusListener.class));
        reader.connectAndInitialize(true);
        runUntil(100, events, () -> events.contains("cardReaderInitialized"));
        assertTrue(events.toString(), events.contains("deviceConnectionStateChanged"));
        // connecting for payment runs the reader's update right after initialization
        runUntil(100, events, reader::isConnectedAndInitialized);
        return reader;
    }

    /** Job: find the simulated card reader, select it, connect and initialize it, read its status. */
    @Test
    public void findSelectConnectAndRefreshSimulatedReader() {
        ECLCardReaderInterface reader = connectSimulatedReader();

        // the simulated reader answers a status refresh without a failure and stays ready
        reader.refreshStatus();
        // idleFor advances the main looper clock by two seconds and runs any work the refresh
        // posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-1, events.indexOf("refreshStatusDidFail"));
        assertTrue(reader.isConnectedAndInitialized());
    }

    /** Job: update, key update, reset and reboot of the simulated reader. */
    @Test
    public void maintainSimulatedReader() {
        ECLCardReaderInterface reader = connectSimulatedReader();

        reader.update(false);
        // After 100 ms of looper time the update must still be running; the wait below then runs
        // until it has ended and the reader is ready again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(reader.isBeingUpdated());
        runUntil(100, events, () -> !reader.isBeingUpdated() && reader.isConnectedAndInitialized());

        // The key update gets an empty list and its own recorder; deviceOperationCompleted from
        // that recorder ends the wait.
        reader.updateKeys(recorder(ECLCardReaderUpdateKeysListener.class), new ArrayList<>(), "keys");
        runUntil(100, events, () -> events.contains("deviceOperationCompleted"));
        assertTrue(reader.isConnectedAndInitialized());

        reader.reset();
        runUntil(100, events, () -> events.contains("cardReaderDidReset"));

        reader.reboot();
        runUntil(100, events, () -> events.contains("cardReaderDisconnected"));
        // cardReaderWillReboot must also have been recorded; only its presence is checked, not its
        // order before the disconnect.
        assertTrue(events.toString(), events.contains("cardReaderWillReboot"));
        assertTrue(!reader.isConnectedAndInitialized());
    }

    /** A reader that is selected but not connected refuses maintenance with "not connected". */
    @Test
    public void resetOfUnconnectedReaderFails() {
        ECLAccountInterface account = createAccountWithoutGateway();
        account.getCardReaders().findDevices(recorder(ECLDevicesSearchingListener.class), ECLDeviceConnectionType.enumSetForAll(), null, 5);
        runUntil(100, events, () -> events.contains("devicesSearchDone"));
        ECLCardReaderInterface reader = account.getCardReaders().selectDevice("SimulatedCardReader", EnumSet.allOf(ECLConnectionType.class));
        final ECCError[] error = new ECCError[1];
        // A hand-built proxy is used here instead of a recorder so it can keep the error passed as
        // the second argument of cardReaderResetError; it records nothing in events.
        reader.addConnectionListener((ECLCardReaderListener) Proxy.newProxyInstance(ECLCardReaderListener.class.getClassLoader(),
                new Class<?>[]{ECLCardReaderListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("cardReaderResetError")) {
                        error[0] = (ECCError) args[1];
                    }
                    // equals is answered by identity and hashCode with zero so the listener can be
                    // compared and hashed; every other method, including cardReaderResetError,
                    // returns null.
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : null;
                }));
        reader.reset();
        runUntil(100, events, () -> error[0] != null);
        assertEquals(ECLCommerceError.Codes.ECLCardReaderNotConnected, ((ECLCommerceError) error[0]).getCode());
        assertTrue(!reader.isConnectedAndInitialized());
    }
}
