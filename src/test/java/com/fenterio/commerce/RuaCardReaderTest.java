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
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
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
    /** The arguments after the first of each recorded call. */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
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
            for (int i = 1; args != null && i < args.length; i++) {
                results.add(args[i]);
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

    /** Job: the reader's battery level comes with a status refresh, its versions with its attributes. */
    @Test
    public void readsBatteryAndVersion() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.addStatusListener(new ECLDeviceStatusListener() {
            @Override
            public void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState state) {
            }

            @Override
            public void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState powerState) {
                events.add("battery " + powerState.getBatteryChargeLevel().getChargeLevel());
            }

            @Override
            public void refreshStatusDidComplete() {
            }

            @Override
            public void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> errors) {
                events.add("refreshStatusDidFail " + errors);
            }
        });
        reader.refreshStatus();
        await("battery ");
        assertTrue(events.toString(), events.contains("battery 100"));

        reader.getAttributesForInitializedCardReader(false, false, recorder(ECLCardReaderGetAttributesForInitializedCardReaderListener.class));
        await("cardReaderGetAttributesForInitializedCardReader");
        ECLCardReaderAttributes attributes = (ECLCardReaderAttributes) results.get(results.size() - 1);
        assertNotNull(events.toString(), attributes.getPaymentAppVersion());
        assertEquals("MOBY5500 reader", attributes.getName());
    }

    /** Job: the CA public keys are loaded into the reader, and the key date comes back. */
    @Test
    public void updatesKeys() {
        ECLCardReaderInterface reader = findAndConnect();
        List<ECLPublicKeyData> keys = Collections.singletonList(new ECLPublicKeyData("A000000003", "01", "92", "01",
                "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F",
                "B0", "03", "429C954A3859CEF91295F663C963E582ED6EB253"));
        reader.updateKeys(recorder(ECLCardReaderUpdateKeysListener.class), keys, "20261216");
        await("deviceOperationCompleted");
        ECLCardReaderKeysResult keysResult = (ECLCardReaderKeysResult) results.stream()
                .filter(r -> r instanceof ECLCardReaderKeysResult).findFirst().get();
        assertEquals("20261216", keysResult.getUpdatedDate());
    }

    /** Job: the reader reboots on request and the app hears that it will. */
    @Test
    public void reboots() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.reboot();
        await("cardReaderWillReboot");
    }

    /** Job (reader side of a sale): the reader reads the card, and its EMV data reaches the transaction listener. */
    @Test
    public void saleGetsEmvCardDataFromTheReader() {
        ECLCardReaderInterface reader = findAndConnect();
        ECLCardReaderTransactionDetails details = new ECLCardReaderTransactionDetails(ECLTransactionType.SALE,
                new ECLMoney(ECLCurrencyCode.USD, 1000), ECLCardReaderTransactionOrigin.ON_DEMAND);
        details.setCardEntryTypes(EnumSet.of(ECLCardEntryType.EMV_CONTACT));
        reader.startTransaction(recorder(ECLCardReaderTransactionListener.class), null, details);
        await("cardReaderProvidedEmvData");
        ECLEmvCardData cardData = (ECLEmvCardData) results.stream().filter(r -> r instanceof ECLEmvCardData).findFirst().get();
        assertEquals(ECLCardEntryType.EMV_CONTACT, cardData.getSource());
        assertNotNull(cardData.getTlvDataAsMap().get("5A"));
    }
}
