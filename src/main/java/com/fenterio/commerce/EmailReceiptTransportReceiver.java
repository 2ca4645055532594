/*
 * Receiver for email receipt requests that adds no behavior of its own: it only configures the
 * generic transaction receiver with a fixed name, this class's logger and null for its two other
 * arguments.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmailReceiptTransportReceiver extends TransactionTransportReceiver<UnifiedGatewayEmailReceiptRequest> {
    private static final Logger slf4jLogger = LoggerFactory.getLogger(EmailReceiptTransportReceiver.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, EmailReceiptTransportReceiver.class.getName());
    EmailReceiptTransportReceiver(ECLTransactionProcessingListener transactionListener) {
        super(transactionListener, "UnifiedGatewayEmailReceiptTransportReceiver", null, null, commerceLogger);
    }
}
