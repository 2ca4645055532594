/*
 * A single test in which a PIN entry started on IngenicoRbaWrapper, with no transaction running,
 * reaches a transaction listener. Data goes from the wrapper to the RBAProxyOperationsListener set
 * as its operation listener, then to the RBATransactionListener added to the proxy. The test
 * registers the proxy before connecting and waits on a CompletableFuture for the relayed PIN.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.connectivity.UsbConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's answers relayed by RBAProxyOperationsListener to the commerce side's listeners. */
@RunWith(RobolectricTestRunner.class)
public class RBAProxyOperationsListenerTest {
    @Test
    public void relaysPinFromReaderOutsideTransaction() throws Exception {
        IngenicoRbaWrapper wrapper = new IngenicoRbaWrapper(null, null, false, null, null, null);
        RBAProxyOperationsListener proxy = new RBAProxyOperationsListener();
        // The future carries the PIN from whatever thread the callback runs on; get with a
        // 5-second limit throws TimeoutException if nothing is relayed.
        CompletableFuture<ECLCardReaderPin> received = new CompletableFuture<>();
        proxy.addTransactionListener(new RBATransactionListener() {
            @Override
            public void onPinEntryDataAvailable(ECLCardReaderPin pin) {
                received.complete(pin);
            }
        });
        // Set before connect and startPinEntry, so every answer from the reader passes through the
        // proxy.
        wrapper.setWrapperOperationListener(proxy);
        assertTrue(wrapper.connect(new UsbConnectivitySettings(true)));
        try {
            IngenicoPinEntryRequest pinEntry = new IngenicoPinEntryRequest();
            pinEntry.setAccountNumber("4111111111111111");
            wrapper.startPinEntry(pinEntry);
            ECLCardReaderPin pin = received.get(5, TimeUnit.SECONDS);
            assertEquals(ECLEncryptionMethod.DUKPT, pin.getEncryptionMethod());
            // The encrypted PIN comes back as 16 characters.
            assertEquals(16, pin.getPin().length());
            assertNotNull(pin.getKsn());
        } finally {
            // In finally, so a failed assertion still leaves the wrapper disconnected for later
            // tests.
            wrapper.disconnect();
        }
    }
}
