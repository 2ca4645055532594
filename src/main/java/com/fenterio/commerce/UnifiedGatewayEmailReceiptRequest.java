/*
 * Gateway request that carries only a shopper email address, with null fields left out of the
 * JSON, and whose response is read as EmailReceiptResponse. The base receives null for its first
 * four arguments along with the response class and this class's logger. When notified, it logs and
 * reports transactionDidComplete with a null third argument. It gives no currency code, and
 * generateOutcome does nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
class UnifiedGatewayEmailReceiptRequest extends UnifiedGatewayBaseTransactionRequest<UnifiedGatewayRequestData, EmailReceiptResponse, ECLTransactionOutcome> {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(UnifiedGatewayEmailReceiptRequest.class);
    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger, UnifiedGatewayEmailReceiptRequest.class.getName());
    /**
     * Final and set once in the constructor; a null address is left out of the request JSON.
     */
    @JsonProperty("shopperEmailAddress")
    private final String shopperEmailAddress;

    public UnifiedGatewayEmailReceiptRequest(String shopperEmailAddress) {
        super(null, null, null, null, EmailReceiptResponse.class, defaultLogger);
        this.shopperEmailAddress = shopperEmailAddress;
    }

    public String getShopperEmailAddress() {
        return shopperEmailAddress;
    }
    @Override
    void notifyListener(ECLTransactionProcessingListener transactionListener, ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface) {
        this.logger.debug("processTransactionResponse");
        // With no listener, the call only logs; nothing is reported.
        if (transactionListener != null) {
            transactionListener.transactionDidComplete(transactionInterface, tenderInterface, null);
        }
    }
    @Override
    ECLCurrencyCode getCurrencyCode() {
        return null;
    }

    @Override
    protected void generateOutcome() {
    }
}
