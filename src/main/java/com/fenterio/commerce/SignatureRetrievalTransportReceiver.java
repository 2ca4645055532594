/*
 * Receives the transport outcome of a signature retrieval request and passes it to the given
 * processing listener under its own component name and logger. No transaction or tender is
 * involved, so both are passed as null and every listener callback gets null for them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.LoggerFactory;

/**
 * SignatureRetrievalTransportReceiver is a Transport Request Receiver for {@link SignatureRetrievalRequest}
 */
class SignatureRetrievalTransportReceiver extends TransactionTransportReceiver<SignatureRetrievalRequest> {
    private static final org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger(SignatureRetrievalTransportReceiver.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, SignatureRetrievalTransportReceiver.class.getName());

    SignatureRetrievalTransportReceiver(ECLTransactionProcessingListener transactionProcessingListener) {
        super(
                transactionProcessingListener,
                "UnifiedGatewayTransactionSignatureRetrievalTransportReceiver",
                null,
                null,
                commerceLogger);
    }
}
