package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLCertificateInfo;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import nornelin.android.os.AndroidHandler;
import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.BridgeMaintenanceServer;
import standin.gateway.ConvergeGatewayServer;

/**
 * The Converge jobs through the SDK's public calls, against the stand-in gateway and BMS servers
 * that each test starts on this machine; the account listener names the simulator server type and
 * the settings converge.simulator.url / bms.simulator.url point it at them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvergeGatewayTest {
    private ConvergeGatewayServer gateway;
    private BridgeMaintenanceServer bms;
    private Listener listener;
    private ECLAccountInterface account;

    @Before
    public void setUp() throws Exception {
        gateway = new ConvergeGatewayServer("merchant1", "user1", "pin1", new BigDecimal("500.00")).start();
        bms = new BridgeMaintenanceServer("bmsuser", "bmspass").start();
        System.setProperty("converge.simulator.url", gateway.getBaseUrl());
        System.setProperty("bms.simulator.url", bms.getApiUrl());
        ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication());
        ECLConvergeExtension.Instance.reset();
        listener = new Listener("merchant1", "pin1");
        ECLCommerce.createAccount(listener, new ECLDispatcher(new AndroidHandler(new Handler(Looper.getMainLooper()))), ECLPaymentGatewayType.Converge);
        await(() -> listener.initialized.get() != null || listener.failure.get() != null);
        account = listener.initialized.get();
    }

    @After
    public void tearDown() {
        gateway.stop();
        bms.stop();
        System.clearProperty("converge.simulator.url");
        System.clearProperty("bms.simulator.url");
    }

    @Test
    public void createsAccountAndRetrievesItsInformation() {
        assertNotNull(account);
        AtomicReference<ECLAccountInformation> info = new AtomicReference<>();
        account.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
            @Override
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface a, ECLAccountInformation information) {
                info.set(information);
            }

            @Override
            public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface a, ECLAccountInformation information) {
            }

            @Override
            public void accountInformationRetrievalDidFail(ECLAccountInterface a, ECCError error) {
            }
        });
        await(() -> info.get() != null);
        assertEquals("Stand-in Merchant merchant1", info.get().getName());
        assertEquals(ECLCurrencyCode.USD, info.get().getCurrencyCode());
    }

    @Test
    public void wrongPinFailsAccountInformation() {
        listener.pin = "wrong";
        AtomicReference<ECCError> error = new AtomicReference<>();
        account.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
            @Override
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface a, ECLAccountInformation information) {
            }

            @Override
            public void accountInformationRetrievalDidSucceedFromCache(ECLAccountInterface a, ECLAccountInformation information) {
            }

            @Override
            public void accountInformationRetrievalDidFail(ECLAccountInterface a, ECCError e) {
                error.set(e);
            }
        });
        await(() -> error.get() != null);
    }

    @Test
    public void validatesBmsCredentials() {
        AtomicReference<String> outcome = new AtomicReference<>();
        account.validateBmsCredentials(validation(outcome));
        await(() -> outcome.get() != null);
        assertEquals("valid", outcome.get());

        listener.bmsPassword = "wrong";
        outcome.set(null);
        account.validateBmsCredentials(validation(outcome));
        await(() -> outcome.get() != null);
        assertTrue(outcome.get(), outcome.get().contains("InvalidCredentials"));
    }

    private static ECLAccountValidationListener validation(AtomicReference<String> outcome) {
        return new ECLAccountValidationListener() {
            @Override
            public void accountDidValidate(ECLAccountInterface a) {
                outcome.set("valid");
            }

            @Override
            public void accountDidFailToValidate(ECLAccountInterface a, ECCError error) {
                outcome.set(String.valueOf(error));
            }
        };
    }

    /** Runs the main looper (where the SDK's dispatcher delivers) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final class Listener implements ECLConvergeAccountListener {
        final AtomicReference<ECLAccountInterface> initialized = new AtomicReference<>();
        final AtomicReference<ECCError> failure = new AtomicReference<>();
        final String merchantId;
        String pin;
        String bmsPassword = "bmspass";

        Listener(String merchantId, String pin) {
            this.merchantId = merchantId;
            this.pin = pin;
        }

        @Override public ECCSensitiveData getPartnerAppId(ECLAccountInterface a) { return new ECCSensitiveData("partner"); }
        @Override public ECCSensitiveData getVendorAppName(ECLAccountInterface a) { return new ECCSensitiveData("pos"); }
        @Override public ECCSensitiveData getVendorAppVersion(ECLAccountInterface a) { return new ECCSensitiveData("1.0"); }
        @Override public ECCSensitiveData getMerchantId(ECLAccountInterface a) { return new ECCSensitiveData(merchantId); }
        @Override public ECCSensitiveData getUserId(ECLAccountInterface a) { return new ECCSensitiveData("user1"); }
        @Override public ECCSensitiveData getPin(ECLAccountInterface a) { return new ECCSensitiveData(pin); }
        @Override public ECCSensitiveData getVendorId(ECLAccountInterface a) { return new ECCSensitiveData("vendor"); }
        @Override public void accountDidInitialize(ECLAccountInterface a) { initialized.set(a); }
        @Override public void accountDidFailToInitialize(ECLAccountInterface a, ECCError error) { failure.set(error); }
        @Override public void accountDefaultCurrencyDidChange(ECLAccountInterface a, ECLCurrencyCode currencyCode) { }
        @Override public Context getApplicationContext() { return new AndroidContext(RuntimeEnvironment.getApplication()); }
        @Override public ECLPersistentSettingsInterface getPersistentSettings() { return settings; }
        @Override public ECLProxyInfo getProxyInfo() { return null; }
        @Override public ECLServerType getServerType() { return ECLServerType.CONVERGE_SIMULATOR; }
        @Override public void certificateUpdateRequired(ECLCertificateInfo certificateInfo) { }
        @Override public ECCSensitiveDataInterface getBridgeMaintenanceSystemUsername(ECLAccountInterface a) { return new ECCSensitiveData("bmsuser"); }
        @Override public ECCSensitiveDataInterface getBridgeMaintenanceSystemPassword(ECLAccountInterface a) { return new ECCSensitiveData(bmsPassword); }
        @Override public void bridgeMaintenanceSystemSuccess() { }
        @Override public void bridgeMaintenanceSystemFailure(ECCError error) { }
        @Override public ECLStoreAndForwardListener getStoreAndForwardListener() { return null; }

        private final ECLPersistentSettingsInterface settings = new ECLPersistentSettingsInterface() {
            private final java.util.Map<String, String> values = new java.util.HashMap<>();
            @Override public void saveSetting(String key, String value) { values.put(key, value); }
            @Override public String retrieveSettingForKey(String key) { return values.get(key); }
            @Override public void clearSettingForKey(String key) { values.remove(key); }
        };
    }
}
