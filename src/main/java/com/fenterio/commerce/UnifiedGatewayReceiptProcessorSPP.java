/*
 * Sends receipts by email through a host module rather than a direct HTTP call. After the same
 * address and factory checks as the gateway processor, prvEmailReceipt registers an
 * EmailReceiptCallback under a fresh request ID in the injected registry. It then builds a
 * RequestEmailReceipt carrying that ID and hands it to the HostModuleManager. The result reaches
 * the listener later through the registered callback, not from this method.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.HostModuleRequest;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.RequestEmailReceipt;
import com.fenterio.spp.hostmodule.manager.HostModuleManager;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifiedGatewayReceiptProcessorSPP extends ReceiptProcessor {
    final private static Logger slf4jLogger = LoggerFactory.getLogger(UnifiedGatewayReceiptProcessorSPP.class);
    final private static CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger, UnifiedGatewayReceiptProcessorSPP.class.getName());

    /**
     * Links host-module replies to pending operations by request ID. This class only creates IDs
     * and registers callbacks with it.
     */
    private final UnifiedGatewayAccountSPP.RequestBlobRegistry requestSender;
    private final HostModuleManager hostModuleManager;
    /**
     * Reset to defaultLogger whenever setLogger receives null, so it is never null.
     */
    private CommerceLogger logger6 = defaultLogger;

    void setLogger(final CommerceLogger logger) {
        this.logger6 = logger == null ? defaultLogger : logger;
    }

    public UnifiedGatewayReceiptProcessorSPP(final ECLDispatcher queue,
            final Account account,
            final HostModuleManager hostModuleManager,
            final UnifiedGatewayAccountSPP.RequestBlobRegistry requestBlobRegistry) {
        super(queue, account);
        this.requestSender = requestBlobRegistry;
        this.hostModuleManager = hostModuleManager;
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL);
    }

    @Override
    public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
        return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL);
    }

    @Override
    protected void prvEmailReceipt(BaseReceipt receipt, String email, boolean isCurrentReceipt, ECLReceiptProcessingListener listener) {
        logger6.trace("send receipt via email: {}", receipt);
        // Failures found here call the listener synchronously, and nothing is registered or sent.
        if (ECLStringUtil.isNullOrEmpty(email, true)) {
            logger6.error("send receipt via email: no email address provided");
            if (listener != null) {
                listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
            }
            return;
        }
        if (null == ECLCommerce.commerceFactories) {
            logger6.error("send receipt via email: commerceFactories is null");
            if (listener != null) {
                listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
            }
            return;
        }

        // The callback is registered before the request is sent, so it is already in place when a
        // reply carrying this ID comes back.
        String requestId = requestSender.newRequestId();
        requestSender.register(requestId, new EmailReceiptCallback(listener, receipt, email));

        // The email goes into the request exactly as given, without trimming. The receipt must
        // implement ReceiptInfoProvider to supply the transaction identifier.
        OperationResultHolder operationResultHolder
                = new RequestEmailReceipt.Builder()
                .setRequestId(requestId)
                .setShopperEmailAddress(email)
                .setTransactionIdentifier(((ReceiptInfoProvider) receipt).getTransactionIdentifier())
                .build();

        // Sent directly from the calling thread, without posting to the dispatcher queue.
        hostModuleManager.sendRequest((HostModuleRequest) operationResultHolder.builtObject);
    }
}
