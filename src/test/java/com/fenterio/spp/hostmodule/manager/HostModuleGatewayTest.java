package com.fenterio.spp.hostmodule.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECCSensitiveData;
import com.fenterio.commerce.ECCSensitiveDataInterface;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSubAccountInfo;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.spp.hostmodule.NativeLibrary;
import com.fenterio.spp.hostmodule.api.*;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.UnifiedGatewayServer;

/** Requests sent through the SDK's HostModuleManager reach the gateway and come back through its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HostModuleGatewayTest {
    private UnifiedGatewayServer gateway;
    private HostModuleManager manager;
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        gateway = new UnifiedGatewayServer("alias", "secret", "PA1", "T1", "INT1", "PROV1", new BigDecimal("100.00"))
                .addSubAccount("SA1", "Front desk", "PA1").addSubAccount("SA2", "Elsewhere", "PA9").start();
        System.setProperty("unifiedgateway.simulator.url", gateway.getBaseUrl());
        NativeLibrary.loadNativeDynamicLibraries();
        manager = HostModuleStandIn.newManager();
        assertEquals(0, manager.initialize("host_module_unifiedgateway_plugin", "device"));
        manager.addCallback(new Recorder());
    }

    @After
    public void stop() {
        manager.shutdown();
        gateway.stop();
        System.clearProperty("unifiedgateway.simulator.url");
    }

    /** Job: provision the terminal; the credential set and its linked sub-accounts come back. */
    @Test
    public void provisionTerminal() throws Exception {
        manager.sendRequest(new RequestTerminalProvisioning.Builder().setRequestId("r1")
                .setIntegratorId("INT1").setProvisioningCode("PROV1").build().builtObject);

        Object reply = next(); System.out.println("DEBUG reply " + reply);
        ResponseTerminalProvisioning response = (ResponseTerminalProvisioning) reply;
        assertEquals("r1", response.getOriginalRequestId());
        assertEquals("alias secret PA1 T1", response.getMerchantAlias() + " " + response.getSecretKey() + " "
                + response.getProcessorAccountId() + " " + response.getTerminalId());
        assertEquals("SA1", response.getEclSubAccountInfoList().stream().map(ECLSubAccountInfo::getId)
                .collect(Collectors.joining(",")));
    }

    /** A wrong provisioning code fails the request by its id, with the credentials error. */
    @Test
    public void provisioningWithWrongCodeFails() throws Exception {
        manager.sendRequest(new RequestTerminalProvisioning.Builder().setRequestId("r2")
                .setIntegratorId("INT1").setProvisioningCode("WRONG").build().builtObject);

        assertEquals("r2 ECLAccountInvalidCredentials", next());
    }

    /** Job: auto-settlement time is updated, then read back as the gateway keeps it. */
    @Test
    public void autoSettlementTime() throws Exception {
        Map<String, ECCSensitiveDataInterface> credentials = new HashMap<>();
        credentials.put("userId", new ECCSensitiveData("alias"));
        credentials.put("userPassword", new ECCSensitiveData("secret"));
        credentials.put("processorAccountId", new ECCSensitiveData("PA1"));
        manager.setAuthenticationCredentials(credentials);
        ECLTimeWithTimeZone time = new ECLTimeWithTimeZone(23, 30, ZoneId.of("Europe/London"));

        manager.sendRequest(new RequestAutoSettlementTime.Builder().setNewTime(time).setRequestId("r3").build().builtObject);
        Object reply = next(); System.out.println("DEBUG2 " + reply);
        assertEquals(time, ((ResponseAutoSettlementTime) reply).getTime());

        manager.sendRequest(new RequestAutoSettlementTime.Builder().setRequestId("r4").build().builtObject);
        ResponseAutoSettlementTime kept = (ResponseAutoSettlementTime) next();
        assertEquals("r4", kept.getOriginalRequestId());
        assertEquals(time, kept.getTime());
    }

    private Object next() throws InterruptedException {
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply from the host module", reply);
        return reply;
    }

    private class Recorder implements HostModuleManager.IResponseCallback {
        @Override public void requestFailed(String requestId, ECLCommerceError.Codes resultCode, ECCError resultError) {
            replies.add(requestId + " " + resultCode);
        }
        @Override public void accountInformationComplete(OperationResultHolder<ResponseAccountInformation> r) { replies.add(r.builtObject); }
        @Override public void autoSettlementTimeComplete(OperationResultHolder<ResponseAutoSettlementTime> r) { replies.add(r.builtObject); }
        @Override public void cardEligibilityLookupComplete(OperationResultHolder<ResponseCardEligibilityLookup> r) { replies.add(r.builtObject); }
        @Override public void batchListComplete(OperationResultHolder<ResponseBatchList> r) { replies.add(r.builtObject); }
        @Override public void emailReceiptComplete(OperationResultHolder<ResponseEmailReceipt> r) { replies.add(r.builtObject); }
        @Override public void emvKeysComplete(OperationResultHolder<ResponseEmvKeys> r) { replies.add(r.builtObject); }
        @Override public void extraChargeLookupComplete(OperationResultHolder<ResponseExtraChargeLookup> r) { replies.add(r.builtObject); }
        @Override public void manualSettlementComplete(OperationResultHolder<ResponseManualSettlement> r) { replies.add(r.builtObject); }
        @Override public void subAccountsComplete(OperationResultHolder<ResponseSubAccounts> r) { replies.add(r.builtObject); }
        @Override public void terminalProvisioningComplete(OperationResultHolder<ResponseTerminalProvisioning> r) { replies.add(r.builtObject); }
        @Override public void transactionComplete(OperationResultHolder<ResponseTransaction> r) { replies.add(r.builtObject); }
        @Override public void transactionSearchComplete(OperationResultHolder<ResponseTransactionSearch> r) { replies.add(r.builtObject); }
        @Override public void transactionSignatureComplete(OperationResultHolder<ResponseTransactionSignature> r) { replies.add(r.builtObject); }
        @Override public void cardVerificationComplete(OperationResultHolder<ResponseCardVerification> r) { replies.add(r.builtObject); }
    }
}
