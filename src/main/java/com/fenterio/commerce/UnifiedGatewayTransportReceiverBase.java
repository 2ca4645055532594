/*
 * Base for unified gateway transport receivers: the constructor stores the gateway account, a
 * component name and a logger for subclasses, and a cancelled request is only logged with that
 * name.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

/* package */ abstract class UnifiedGatewayTransportReceiverBase<TransactionRequest extends TransportRequest> extends TransportReceiverBase<TransactionRequest> {
    protected final UnifiedGatewayAccount account;
    protected final String componentName;
    /**
     * Not final, unlike the other two fields.
     */
    protected CommerceLogger logger;

    /* package */ UnifiedGatewayTransportReceiverBase(UnifiedGatewayAccount mgwAccount, String componentName, CommerceLogger cl) {
        account = mgwAccount;
        this.componentName = componentName;
        logger = cl;
    }

    @Override
    public void requestCancelled(TransactionRequest request) {
        // Cancellation is only logged; no listener is called.
        logger.info("{} :requestCancelled", componentName);
    }
}
