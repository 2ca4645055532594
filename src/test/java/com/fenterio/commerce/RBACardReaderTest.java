package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Ingenico reader jobs through RBACardReaderProvider, against the RBA SDK stand-in's reader on USB. */
@RunWith(RobolectricTestRunner.class)
public class RBACardReaderTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** The arguments after the first of each recorded call. */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private RBACardReaderProvider provider;
    private ECLConnectionCriteria defaultCriteria;
    private ECLCardReaderInterface connected;

    @Before
    public void setUp() {
        defaultCriteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication());
        provider = new RBACardReaderProvider(ECLCommerce.commerceFactories.getDispatcher(),
                ECLCommerce.commerceFactories.getContext(), RBAFactoryAndroidImplementation.class.getName(), true);
    }

    @After
    public void restoreConnectionCriteria() throws ECLCommerceException {
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(defaultCriteria);
        if (connected != null) {
            connected.disconnect();
            await("cardReaderDisconnected");
        }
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
        runUntil(0, events, () -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    private ECLCardReaderInterface findAndConnect() {
        provider.findDevice(recorder(DeviceProviderSearchingListener.class), EnumSet.of(ECLDeviceConnectionType.WIRED),
                new ECLConnectionCriteria.Builder().setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.USB)).build(), false, 10);
        await("deviceProviderSearchDone");
        String name = events.stream().filter(e -> e.startsWith("deviceProviderSearchFound ")).findFirst().get().substring(26);

        ECLCardReaderInterface reader = provider.provide(name, EnumSet.of(ECLConnectionType.USB));
        reader.addConnectionListener(recorder(ECLCardReaderListener.class));
        reader.connectAndInitialize(true);
        await("cardReaderInitialized");
        connected = reader;
        return reader;
    }

    /** Job: a search finds the reader on USB; it connects and gives its device information. */
    @Test
    public void findsAndConnectsAReaderAndReadsItsInformation() {
        ECLCardReaderInterface reader = findAndConnect();
        assertEquals("S0000001", reader.getSerialNumber());

        reader.getAttributesForInitializedCardReader(false, false, recorder(ECLCardReaderGetAttributesForInitializedCardReaderListener.class));
        await("cardReaderGetAttributesForInitializedCardReader");
        ECLCardReaderAttributes attributes = (ECLCardReaderAttributes) results.get(results.size() - 1);
        assertNotNull(events.toString(), attributes.getPaymentAppVersion());
    }

    /** Job: outside a transaction the reader gives swiped card data, then a PIN for it and a signature. */
    @Test
    public void retrievesCardDataPinAndSignature() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.retrieveCardData(recorder(ECLCardReaderRetrieveCardDataListener.class), EnumSet.of(ECLCardEntryType.SWIPE));
        await("deviceOperationCompleted");
        ECLMagStripeCardData card = (ECLMagStripeCardData) results.get(results.size() - 1);
        assertNotNull(events.toString(), card.getMaskedPan());

        events.clear();
        reader.retrievePin(recorder(ECLCardReaderRetrievePinListener.class), card);
        await("deviceOperationCompleted");
        assertNotNull(events.toString(), ((ECLCardReaderPin) results.get(results.size() - 1)).getKsn());

        events.clear();
        reader.retrieveSignature(recorder(ECLCardReaderRetrieveSignatureListener.class));
        await("deviceOperationCompleted");
        assertNotNull(((ECLSignatureData) results.get(results.size() - 1)).getData());
    }

    /** Job: the reader shows a form, and the customer confirms the amount on it. */
    @Test
    public void showsAFormAndConfirmsAnAmount() {
        ECLCardReaderInterface reader = findAndConnect();
        reader.showForm(recorder(ECLCardReaderShowFormListener.class), ECLCardReaderInterface.Form.THANK_YOU);
        await("deviceOperationCompleted");
        assertEquals(ECLCardReaderInterface.Form.THANK_YOU, results.get(results.size() - 1));

        events.clear();
        reader.confirmAmount(recorder(ECLCardReaderConfirmAmountListener.class), new ECLMoney(ECLCurrencyCode.USD, 1000), ECLTransactionType.SALE, true);
        await("deviceOperationCompleted");
        assertTrue(events.toString(), ((ECLCardReaderAmountConfirmationResult) results.get(results.size() - 1)).isConfirmed());
    }
}
