/*
 * Receives the transport outcome of a transaction search request and passes it to the given
 * processing listener under its own component name and logger. No transaction or tender is
 * attached, so every listener callback gets null for both.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.LoggerFactory;

/**
 * TransactionSearchTransportReceiver is a Transport Request Receiver for {@link TransactionSearchRequest2}
 */
class TransactionSearchTransportReceiver extends TransactionTransportReceiver<TransactionSearchRequest2> {
    private static final org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger(TransactionSearchTransportReceiver.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, TransactionSearchTransportReceiver.class.getName());

    TransactionSearchTransportReceiver(ECLTransactionProcessingListener transactionProcessingListener) {
        super(
                transactionProcessingListener,
                "UnifiedGatewayTransactionSearchTransportReceiver",
                null,
                null,
                commerceLogger);
    }
}
