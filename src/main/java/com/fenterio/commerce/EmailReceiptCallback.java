/*
 * Reports the result of an email receipt request to an ECLReceiptProcessingListener, always with
 * output type EMAIL and the receipt given at construction. The response content is not read: any
 * call to complete counts as success, and failed forwards the request error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceipt;

/**
 * 	Handles the server's acknowledgment of an email receipt request.
 */
class EmailReceiptCallback implements ResponseCallback {

    private final ECLReceiptProcessingListener listener;
    private final BaseReceipt receipt;
    private final String email;

    @Override
    public void complete(CommerceLogger logger, Object response) {
        // The cast still applies, so a response of another type raises a ClassCastException even
        // though its contents are unused.
        handleEmailReceiptSent(logger, (ResponseEmailReceipt) response);
    }

    public EmailReceiptCallback(ECLReceiptProcessingListener listener,
                                BaseReceipt receipt, String emailAddress) {
        this.listener = listener;
        this.receipt = receipt;
        this.email = emailAddress;
    }

    public void handleEmailReceiptSent(CommerceLogger logger, ResponseEmailReceipt response) {
        logger.info("successfully sent email receipt");
        if (listener != null) {
            listener.receiptDidSucceed(receipt, ECLReceiptOutputType.EMAIL);
        }
    }

    @Override
    public void failed(CommerceLogger logger, ECCError error) {
        logger.error("failed to send email receipt, error: {}", ResponseCallback.describeError(error));
        if (listener != null) {
            listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, error);
        }
    }
}
