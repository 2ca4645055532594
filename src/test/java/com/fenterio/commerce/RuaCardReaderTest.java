package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ROAM reader jobs through RuaCardReaderProvider and the card reader it provides. */
@RunWith(RobolectricTestRunner.class)
public class RuaCardReaderTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private RuaCardReaderProvider provider;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertNull(ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication()));
        provider = new RuaCardReaderProvider(ECLCommerce.commerceFactories.getDispatcher(),
                ECLCommerce.commerceFactories.getContext(), true);
        // The last reader used was a MOBY5500, so the driver searches with its device manager.
        RuaDeviceManager.getInstance().updateDeviceManager(DeviceType.MOBY5500);
    }

    /** Records each call on the interface as "method" or "method arg". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            String arg = args != null && args.length > 1 && !(args[1] instanceof ECLDeviceInterface) ? " " + args[1] : "";
            events.add(method.getName() + arg);
            return null;
        });
    }

    private void await(String event) {
        for (int i = 0; i < 500 && events.stream().noneMatch(e -> e.startsWith(event)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(event + " not in " + events, events.stream().anyMatch(e -> e.startsWith(event)));
    }

    private ECLCardReaderInterface findAndConnect() {
        provider.findDevice(recorder(DeviceProviderSearchingListener.class), ECLDeviceConnectionType.enumSetForAll(),
                new ECLConnectionCriteria.Builder().setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.BT)).build(), false, 10);
        await("deviceProviderSearchDone");
        String name = events.stream().filter(e -> e.startsWith("deviceProviderSearchFound ")).findFirst().get().substring(26);

        ECLCardReaderInterface reader = provider.provide(name, EnumSet.of(ECLConnectionType.BT));
        reader.addDevicePairingListener(new ECLDeviceLedPairingListener() {
            @Override
            public void deviceLedPairingSequence(ECLDeviceInterface device, List ledSequence, ECLLedDevicePairingConfirmationInterface confirmation) {
                events.add("led " + ledSequence.size());
                confirmation.confirm();
            }

            @Override
            public void deviceOperationCompleted(ECLDeviceInterface device, String result) {
            }

            @Override
            public void deviceOperationError(ECLDeviceInterface device, ECCError error) {
            }

            @Override
            public void deviceOperationProgress(ECLDeviceInterface device, ECLTransactionProgress progress) {
            }
        });
        reader.addConnectionListener(recorder(ECLCardReaderListener.class));
        reader.connectAndInitialize(true);
        await("cardReaderInitialized");
        return reader;
    }

    /** Job: a search finds the reader, and it connects once its LED sequence is confirmed. */
    @Test
    public void findsAndConnectsAReaderWithLedPairing() {
        ECLCardReaderInterface reader = findAndConnect();
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("led ")));
        assertNotNull(reader.getSerialNumber());
    }
}
