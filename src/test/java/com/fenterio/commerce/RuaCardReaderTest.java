/*
 * Robolectric tests of ROAM reader jobs: finding a reader and connecting it with LED pairing,
 * reading battery and attributes, loading keys, rebooting, and a full sale through a Converge
 * gateway server. Each listener callback is recorded by a CallRecorder into the shared events and
 * results lists. A job then waits through await until an event with a given prefix appears. setUp
 * enables the shadowed Bluetooth adapter, initializes the simulator and builds a fresh provider.
 * @After puts back the connection criteria saved in setUp, because tests replace them in the
 * singleton. Two tests check single pieces directly: the audio error state and the Limiter.
 */
package com.fenterio.commerce;

import static com.fenterio.commerce.MainLooperWait.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.AudioConnectAndFindDevicesState;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.valnetia.roamreaderunifiedapi.communicationadapter.TestCardData;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.ConvergeGatewayServer;

/** The ROAM reader jobs through RuaCardReaderProvider and the card reader it provides. */
@RunWith(RobolectricTestRunner.class)
public class RuaCardReaderTest {
    /**
     * One recorder per test instance. events and results are its own lists, aliased below, so they
     * fill as recorded listeners are called.
     */
    private final CallRecorder calls = new CallRecorder();
    private final List<String> events = calls.events;
    /** The arguments after the first of each recorded call. */
    private final List<Object> results = calls.results;
    private RuaCardReaderProvider provider;
    private ECLConnectionCriteria defaultCriteria;

    @Before
    public void setUp() {
        // Saved before any test changes the singleton, so @After can restore exactly what was
        // there.
        defaultCriteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        // Enables the shadowed default adapter, as the searches below are limited to BT.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The test requires initializeSimulator to return null before the provider is built from
        // commerceFactories' dispatcher and context.
        assertNull(ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication()));
        provider = new RuaCardReaderProvider(ECLCommerce.commerceFactories.getDispatcher(),
                ECLCommerce.commerceFactories.getContext(), true);
    }

    @After
    public void restoreConnectionCriteria() throws ECLCommerceException {
        ECLConnectionConfiguration.getInstance().setConnectionCriteria(defaultCriteria);
    }

    private <T> T recorder(Class<T> type) {
        // Gets a listener of the given type from the CallRecorder; the tests then read its calls
        // from events and results.
        return calls.of(type);
    }

    private void await(String event) {
        // Matches by prefix against every event recorded so far, and events are never cleared. An
        // event from an earlier step therefore satisfies a wait at once; each wait needs a prefix
        // not seen before in the test.
        runUntil(0, events, () -> events.stream().anyMatch(e -> e.startsWith(event)));
    }

    private ECLCardReaderInterface findAndConnect() {
        // The search is limited to BT through its criteria. The first found reader is used; get()
        // throws NoSuchElementException when nothing was found.
        provider.findDevice(recorder(DeviceProviderSearchingListener.class), ECLDeviceConnectionType.enumSetForAll(),
                new ECLConnectionCriteria.Builder().setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.BT)).build(), false, 10);
        await("deviceProviderSearchDone");
        // substring(26) strips the 26-character prefix "deviceProviderSearchFound " (25 letters
        // plus the space), leaving the reader name.
        String name = events.stream().filter(e -> e.startsWith("deviceProviderSearchFound ")).findFirst().get().substring(26);

        return connect(provider.provide(name, EnumSet.of(ECLConnectionType.BT)));
    }

    private ECLCardReaderInterface connect(ECLCardReaderInterface reader) {
        // Both listeners are added before connectAndInitialize, so the pairing and initialization
        // callbacks are recorded.
        reader.addDevicePairingListener(new ECLDeviceLedPairingListener() {
            @Override
            public void deviceLedPairingSequence(ECLDeviceInterface device, List ledSequence, ECLLedDevicePairingConfirmationInterface confirmation) {
                // Each LED sequence is recorded by its length and confirmed at once.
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
                // Records the charge level as "battery N", so the check below can require exactly
                // 100.
                events.add("battery " + powerState.getBatteryChargeLevel().getChargeLevel());
            }

            @Override
            public void refreshStatusDidComplete() {
            }

            @Override
            public void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> errors) {
                // Failures are recorded too, so their errors show in the events printed by a
                // failed assertion.
                events.add("refreshStatusDidFail " + errors);
            }
        });
        reader.refreshStatus();
        await("battery ");
        assertTrue(events.toString(), events.contains("battery 100"));

        reader.getAttributesForInitializedCardReader(false, false, recorder(ECLCardReaderGetAttributesForInitializedCardReaderListener.class));
        await("cardReaderGetAttributesForInitializedCardReader");
        // Takes the last recorded argument, which assumes the attributes callback is the most
        // recent recorded call.
        ECLCardReaderAttributes attributes = (ECLCardReaderAttributes) results.get(results.size() - 1);
        assertNotNull(events.toString(), attributes.getPaymentAppVersion());
        assertEquals("MOBY5500 reader", attributes.getName());
    }

    /** Job: the CA public keys are loaded into the reader, and the key date comes back. */
    @Test
    public void updatesKeys() {
        ECLCardReaderInterface reader = findAndConnect();
        // One CA key record is passed as given.
        List<ECLPublicKeyData> keys = Collections.singletonList(new ECLPublicKeyData("A000000003", "01", "92", "01",
                "996AF56F569187D09293C14810450ED8EE3357397B18A2458EFAA92DA3B6DF6514EC060195318FD43BE9B8F0CC669E3F844057CBDDF8BDA191BB64473BC8DC9A730DB8F6B4EDE3924186FFD9B8C7735789C23A36BA0B8AF65372EB57EA5D89E7D14E9C7B6B557460F10885DA16AC923F15AF3758F0F03EBD3C5C2C949CBA306DB44E6A2C076C5F67E281D7EF56785DC4D75945E491F01918800A9E2DC66F60080566CE0DAF8D17EAD46AD8E30A247C9F",
                "B0", "03", "429C954A3859CEF91295F663C963E582ED6EB253"));
        // The date string passed here is the one expected back from getUpdatedDate.
        reader.updateKeys(recorder(ECLCardReaderUpdateKeysListener.class), keys, "20261216");
        await("deviceOperationCompleted");
        // Searches all recorded arguments for the first ECLCardReaderKeysResult, whatever its
        // position.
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

    /** An audio error after the search has ended reports nothing more, also when no find listener is set. */
    @Test
    public void anAudioErrorAfterTheSearchEndedIsQuiet() {
        // There is no assertion; the test passes if onError on a fresh state, with no search
        // running and no listener set, throws nothing.
        new AudioConnectAndFindDevicesState().onError(new RuaConnectivityHelper(RoamConfiguration.getInstance()),
                RuaWrapperError.CommunicationError.DeviceNotConnected, ConnectivitySettings.ConnectivityType.AUDIO);
    }

    /** A search that cannot have audio gives back the bluetooth it took, so the next search can have bluetooth. */
    @Test
    public void aSearchWithoutAudioLeavesBluetoothFree() {
        Limiter audioHolder = new Limiter(), search = new Limiter(), next = new Limiter();
        // The three acquires use count 1 with different flag pairs. The holder takes (true,
        // false), the search asks (true, true) and is refused, and the next asks (false, true) and
        // succeeds. That success holds only if the refused search left nothing held.
        assertTrue(audioHolder.acquire("audio holder", 1, true, false));
        try {
            assertFalse(search.acquire("search", 1, true, true));
            assertTrue(next.acquire("next search", 1, false, true));
        } finally {
            // Each release repeats the flags of its own acquire, including the refused one.
            audioHolder.release(true, false);
            search.release(true, true);
            next.release(false, true);
        }
    }

    /** Job: a sale with a card swiped on the ROAM reader reaches the Converge stand-in gateway with the card, and is approved. */
    @Test
    public void saleWithReaderCardDataApprovedThroughConverge() throws Exception {
        ConvergeGatewayServer gateway = StandInGatewayAccounts.startConvergeGateway();
        // These are static fields shared across tests, so the old values are saved here and put
        // back in finally.
        String entry = TestCardData.entry, pan = TestCardData.pan;
        TestCardData.entry = "swipe";
        TestCardData.pan = "5454545454545454";
        try {
            ECLAccountInterface account = StandInGatewayAccounts.createConvergeAccount(new StandInGatewayAccounts.ConvergeListener(), events);

            // Criteria set in the singleton limit the search to BT; @After restores the saved
            // value.
            ECLConnectionConfiguration.getInstance().setConnectionCriteria(
                    new ECLConnectionCriteria.Builder().setEnabledConnectionTypes(EnumSet.of(ECLConnectionType.BT)).build());
            account.getCardReaders().findDevices(new ECLDevicesSearchingListener() {
                @Override public void uponSearchingDevice(ECLConnectionMethod method) { }
                @Override public void devicesSearchFound(String name, ECLDeviceConnectionType type) { }
                @Override public void devicesSearchDone(List<ECLDeviceSearchResult> searchResults) {
                    // Each result is recorded as "found <name>" before the done marker, so names
                    // are ready when the wait ends.
                    searchResults.forEach(r -> events.add("found " + r.getName()));
                    events.add("devicesSearchDone");
                }
            }, ECLDeviceConnectionType.enumSetForAll(), null, 10);
            await("devicesSearchDone");
            // substring(6) strips "found "; orElseThrow fails with the recorded events when no
            // MOBY reader was found.
            String name = events.stream().filter(e -> e.startsWith("found MOBY")).findFirst().orElseThrow(() -> new AssertionError(events)).substring(6);
            ECLCardReaderInterface reader = connect(account.getCardReaders().selectDevice(name, EnumSet.of(ECLConnectionType.BT)));
            assertEquals(name, reader.getName());

            Object outcome = StandInGatewayAccounts.process(account, account.getTransactionProcessor().createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000)), events);
            assertTrue(events.toString(), outcome instanceof ECLTransactionOutcome);
            assertEquals(events.toString(), ECLTransactionAuthorizationResult.APPROVED, ((ECLTransactionOutcome) outcome).getAuthorizationResult());
            // The mask keeps only the last four digits of the swiped number: 12 asterisks, then
            // 5454.
            assertEquals("************5454", ((ECLCardTransactionOutcome) outcome).getMaskPan());
            assertEquals(ECLCardTenderScheme.MASTERCARD, ((ECLCardTransactionOutcome) outcome).getCardScheme());
        } finally {
            // The server is stopped and its system property cleared even when an assertion fails,
            // so later tests start without them.
            gateway.stop();
            System.clearProperty("converge.simulator.url");
            TestCardData.entry = entry;
            TestCardData.pan = pan;
        }
    }
}
