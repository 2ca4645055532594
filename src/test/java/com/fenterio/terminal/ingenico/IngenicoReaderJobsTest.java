/*
 * Runs reader jobs through IngenicoRbaWrapper, connected over USB in setUp: device information,
 * card, PIN and signature reads, MAC calculation, amount confirmation, configuration, the daily
 * reboot time, and reset and reboot. It also covers locale money formatting, an insert-attempt
 * count in a transaction's card read, and a failed keys update. Every operation-listener callback
 * is queued with its first argument. next() drains that queue until the wanted callback arrives or
 * any callback ending in Failure does, so an unexpected failure fails the test under its own name
 * instead of a timeout.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.RBA_API;
import com.fenterio.commerce.ECLFenterioConfigurationType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.connectivity.UsbConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.transaction.CardReadTransactionState;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardReadListener;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.MoneyFormatUtil;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader jobs through IngenicoRbaWrapper, against the RBA SDK stand-in's reader (USB). */
@RunWith(RobolectricTestRunner.class)
public class IngenicoReaderJobsTest {
    /**
     * Each entry holds the callback's method name and its first argument, or null when the
     * callback has no arguments.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private IngenicoRbaWrapper wrapper;

    @Before
    public void connect() throws Exception {
        wrapper = new IngenicoRbaWrapper(null, null, false, null, null, null);
        wrapper.setWrapperOperationListener((IngenicoRbaWrapperOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IngenicoRbaWrapperOperationListener.class},
                (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    return null;
                }));
        assertTrue(wrapper.connect(new UsbConnectivitySettings(true)));
    }

    @After
    public void disconnect() {
        wrapper.disconnect();
    }

    /**
     * Callbacks that are neither the wanted one nor a failure, such as status updates, are
     * skipped. Each poll waits at most 5 seconds, and an empty poll fails with the message no
     * followed by the callback name. If onPinEntryFailure arrives while onCardReadDataAvailable is
     * awaited, the loop stops and the equality check fails with both names.
     */
    private Object next(String callback) throws InterruptedException {
        Object[] call;
        do {
            call = calls.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + callback, call);
        } while (!call[0].equals(callback) && !String.valueOf(call[0]).endsWith("Failure"));
        assertEquals(callback, call[0]);
        return call[1];
    }

    @Test
    public void connectsAndReadsDeviceInformation() {
        assertTrue(wrapper.isDeviceConnected());
        IngenicoDeviceInformation information = wrapper.getDeviceInformation(true, false);
        assertEquals("S0000001", information.getSerialNumber());
        assertEquals("2301", information.getAppVersion());
        // Reading the device information must also fill the cache, so the cached value equals the
        // one just returned.
        assertEquals(information, wrapper.getDeviceInformationCached());
    }

    @Test
    public void readsCardPinAndSignatureOutsideTransaction() throws Exception {
        IngenicoCardReadRequest cardRead = new IngenicoCardReadRequest();
        // Swipe is enabled so that the read comes back with a SWIPE card source.
        cardRead.enableSwipe(true);
        wrapper.startCardRead(cardRead);
        IngenicoCardReadResponse card = (IngenicoCardReadResponse) next("onCardReadDataAvailable");
        assertEquals(IngenicoCardSource.SWIPE, card.getCardSource());
        assertEquals("4111110000001111", card.getPartialPan());
        assertEquals("3012", card.getCardExpirationDate());

        IngenicoPinEntryRequest pinEntry = new IngenicoPinEntryRequest();
        // An account number is set because PIN entry without one fails, as
        // pinEntryWithoutAccountNumberFails shows.
        pinEntry.setAccountNumber("4111111111111111");
        wrapper.startPinEntry(pinEntry);
        IngenicoPinEntryResponse pin = (IngenicoPinEntryResponse) next("onPinEntryDataAvailable");
        // The check covers only the length of the PIN block and the presence of a KSN.
        assertEquals(16, pin.getPinData().length());
        assertNotNull(pin.getKsn());

        wrapper.startSignatureCapture();
        IngenicoSignatureCaptureResponse signature = (IngenicoSignatureCaptureResponse) next("onSignatureCaptureDataAvailable");
        assertTrue(signature.getSignatureData().contains("~"));
    }

    @Test
    public void calculatesMacOnReader() throws Exception {
        // The MAC is computed over the bytes of the string amount=1250.
        wrapper.startMacValueCalculation(new IngenicoMacValueCalculationRequest("amount=1250".getBytes(), false));
        IngenicoMacValueCalculationResponse mac = (IngenicoMacValueCalculationResponse) next("onMacValueCalculationDataAvailable");
        assertEquals(16, mac.getMacValue().length());
        assertNotNull(mac.getMacKsn());
    }

    @Test
    public void pinEntryWithoutAccountNumberFails() throws Exception {
        wrapper.startPinEntry(new IngenicoPinEntryRequest());
        assertEquals(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided, next("onPinEntryFailure"));
    }

    @Test
    public void confirmsAmountOnForm() throws Exception {
        IngenicoAmountVerificationRequest request = new IngenicoAmountVerificationRequest();
        request.setTransactionType(IngenicoTransactionType.SALE);
        // The amount is 1250 in minor units of USD.
        request.setFinalAmount(new ECLMoney(ECLCurrencyCode.USD, 1250L));
        wrapper.startAmountVerification(request);
        assertEquals("Y", ((IngenicoAmountVerificationResponse) next("onAmountVerificationAvailable")).getKeyId());
    }

    @Test
    public void amountsKeepTheDecimalCommaOfTheLocale() {
        // An amount of 1250 CAD in minor units must show as 12,50 under Canadian French. The check
        // uses startsWith because the currency sign may follow the number.
        String shown = MoneyFormatUtil.formatMoneyForLocale(new ECLMoney(ECLCurrencyCode.CAD, 1250L), Locale.CANADA_FRENCH);
        assertTrue(shown, shown.startsWith("12,50"));
        // A dot-decimal string amount is reformatted with the French decimal comma.
        String formatted = ECLMoneyUtil.formatStringAmountAsStringCurrency("12.50", "EUR", Locale.FRANCE);
        assertTrue(formatted, formatted.startsWith("12,50"));
    }

    @Test
    public void writesAndReadsConfiguration() {
        IngenicoConfigurationHelper helper = IngenicoConfigurationHelper.getInstance();
        // The write goes through the helper singleton and must report Success. The
        // CUSTOM_GROUP_EMV_KEY_DATE parameter written here is then read back as EMV_KEY_DATE.
        assertEquals(IngenicoRbaWrapperError.WriteConfigurationParameterError.Success, helper.writeConfigurationParameters(wrapper, false,
                Collections.singletonList(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE, "20260101")), false));
        assertEquals("20260101", wrapper.readConfiguration(EnumSet.of(ECLFenterioConfigurationType.EMV_KEY_DATE))
                .get(ECLFenterioConfigurationType.EMV_KEY_DATE));
    }

    @Test
    public void writesAndReadsDailyRebootTime() throws Exception {
        // The time is given as hours then minutes, so 0230 is read back as hour 2 and minute 30.
        wrapper.setDailyRebootTime("0230");
        next("onSetDailyRebootTimeSuccess");
        assertEquals(2, wrapper.getDailyRebootTime().getHour());
        assertEquals(30, wrapper.getDailyRebootTime().getMinute());
    }

    @Test
    public void resetsAndReboots() throws Exception {
        // The reset has to succeed before the reboot is requested.
        wrapper.resetDeviceState();
        next("onResetDeviceStateSuccess");
        wrapper.rebootDevice();
        next("onRebootDeviceStarting");
        // Polls every 20 ms for at most 50 rounds, about one second, for the wrapper to report the
        // reader disconnected.
        for (int i = 0; i < 50 && wrapper.isDeviceConnected(); i++) {
            Thread.sleep(20);
        }
        assertFalse(wrapper.isDeviceConnected());
    }

    /** A message's connection recovery leaves a reader disconnected on request disconnected: no stale job connects it again. */
    @Test
    public void messageToAReaderDisconnectedOnRequestLeavesItDisconnected() {
        wrapper.disconnect();
        // After the disconnect, getDailyRebootTime sends a message to the reader. The status is
        // then read directly from RBA_API, not from the wrapper.
        wrapper.getDailyRebootTime();
        assertEquals(RBA_API.ConnectionStatus.DISCONNECTED, RBA_API.GetConnectionStatus());
    }

    /** A transaction's chip read counts as an insert attempt: the next prompt of that read is the bad-card one. */
    @Test
    public void chipReadInTransactionCountsAnInsertAttempt() throws Exception {
        CardReadTransactionState state = new CardReadTransactionState();
        // The state reports to a listener that queues into the same calls queue, so next() can
        // wait for its onStatusUpdate.
        state.start(wrapper, null, (TransactionFlowCardReadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TransactionFlowCardReadListener.class}, (proxy, method, args) -> calls.add(new Object[]{method.getName(), args == null ? null : args[0]})),
                new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes()), true, ECLTriState.YES);
        IngenicoCardData card = new IngenicoCardData();
        card.setCardSource(IngenicoCardSource.CHIP_CONTACT);
        // The response wraps card data whose source is CHIP_CONTACT.
        state.onCardReadDataAvailable(new IngenicoCardReadResponse(card) {
        });
        // Once the chip read has been counted, the read starting again must prompt for a bad card
        // entry, and the insert-attempts parameter must be 1.
        state.onCardReadStarted();
        assertEquals(IngenicoRbaWrapperStatus.BAD_CARD_ENTRY_PROMPTED, next("onStatusUpdate"));
        assertEquals(1, state.getParameters(false).get("cardReadInsertAttempts"));
    }

    @Test
    public void keysFileWriteFailureFailsKeysUpdate() throws Exception {
        // The state is set to UP_TO_DATE first, so the test can see the failure reset it to
        // UNKNOWN.
        wrapper.configurationState = ConfigurationState.UP_TO_DATE;
        new IngenicoKeysUpdateDeployListener(wrapper, new IngenicoKeysUpdateRequest(), wrapper)
                .finishedWithError(new DeployStatus(ERROR_ID.RESULT_ERROR));
        assertEquals(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed, next("onKeysUpdateFailure"));
        assertEquals(ConfigurationState.UNKNOWN, wrapper.configurationState);
        // The failure is followed by a device-state reset, which must report success.
        next("onResetDeviceStateSuccess");
    }
}
