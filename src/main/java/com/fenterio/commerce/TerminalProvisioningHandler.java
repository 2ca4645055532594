/*
 * Validates a terminal provisioning reply and hands the credentials to a payload listener.
 * handleProvisioning separates three cases: no response at all (internal server error), a response
 * missing any of the four string fields or with no sub-accounts (bad response), and a complete
 * response. Only in the last case, and only when a listener is set, does buildProvisioningResult
 * package the four strings as UTF-8 byte arrays keyed by attribute name, together with the
 * sub-account list. Every report uses TERMINAL_PROVISIONING_COMPLETED, and host failures are
 * forwarded as given.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioning;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class TerminalProvisioningHandler implements ResponseCallback {
    private final ECLGeneralOperationWithReturnPayloadListener<ECLTerminalProvisioningResult> listener;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        handleProvisioning(logger, (ResponseTerminalProvisioning) response);
    }

    public TerminalProvisioningHandler(ECLGeneralOperationWithReturnPayloadListener<ECLTerminalProvisioningResult> listener) {
        this.listener = listener;
    }

    public void handleProvisioning(CommerceLogger logger, ResponseTerminalProvisioning response) {
        // A missing response is reported as an internal server error, while the field checks below
        // report a bad response.
        if (response == null) {
            logger.error("terminalProvisioning response is null");
            if (listener != null) {
                listener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED,
                        new ECLCommerceError(ECLCommerceError.Codes.ECLInternalServerError));
            }
        } else {
            String merchantAlias = response.getMerchantAlias();
            String secretKey = response.getSecretKey();
            String processorAccountId = response.getProcessorAccountId();
            String terminalId = response.getTerminalId();
            List<ECLSubAccountInfo> subAccountInfoList = response.getEclSubAccountInfoList();
            // All four strings are checked with ECLStringUtil.isNullOrEmpty passing true, and the
            // sub-account list must be non-null and non-empty; a single failing check rejects the
            // whole response.
            if (ECLStringUtil.isNullOrEmpty(merchantAlias, true) ||
                    ECLStringUtil.isNullOrEmpty(secretKey, true) ||
                    ECLStringUtil.isNullOrEmpty(processorAccountId, true) ||
                    ECLStringUtil.isNullOrEmpty(terminalId, true) ||
                    subAccountInfoList == null ||
                    subAccountInfoList.isEmpty()) {
                logger.error("received invalid terminalProvisioning response");
                if (listener != null) {
                    listener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED,
                            new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                }
            } else {
                logger.info("received terminalProvisioning outcome");
                if (listener != null) {
                    // The result is built only when a listener will receive it.
                    ECLTerminalProvisioningResult terminalProvisioningResult =
                            buildProvisioningResult(merchantAlias, secretKey, processorAccountId, terminalId, subAccountInfoList);
                    listener.completedWithPayloadReturned(true, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, null, terminalProvisioningResult);
                }
            }
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("failed to perform terminalProvisioning, error: {}", ResponseCallback.describeError(error));
        if (listener != null) {
            listener.completed(false, ECLTransactionProgress.TERMINAL_PROVISIONING_COMPLETED, error);
        }
    }

    @NotNull
    private ECLTerminalProvisioningResult buildProvisioningResult(String merchantAlias,
                                                                  String secretKey,
                                                                  String processorAccountId,
                                                                  String terminalId,
                                                                  List<ECLSubAccountInfo> subAccountInfoList) {

        // Double-brace initialization creates an anonymous HashMap subclass, which captures the
        // parameters and, as an inner class made in an instance method, a reference to this
        // handler.
        return new ECLTerminalProvisioningResult(new HashMap<ECLCommerceAttributeName, byte[]>() {{
            // Values are UTF-8 bytes, so a non-ASCII character takes more than one byte.
            put(ECLCommerceAttributeName.UG_MERCHANT_ALIAS, merchantAlias.getBytes(StandardCharsets.UTF_8));
            put(ECLCommerceAttributeName.UG_MERCHANT_SECRET_KEY, secretKey.getBytes(StandardCharsets.UTF_8));
            put(ECLCommerceAttributeName.UG_PROCESSOR_ACCOUNT, processorAccountId.getBytes(StandardCharsets.UTF_8));
            put(ECLCommerceAttributeName.UG_TERMINAL_ID, terminalId.getBytes(StandardCharsets.UTF_8));
        }}, subAccountInfoList);
    }
}
