/*
 * Sends an email receipt request over a Transport and reports the result to a receipt listener as
 * an EMAIL success or failure. sendReceipt stores the receipt before issuing the request. The
 * transport later calls requestDone, requestCancelled or requestNotIssued, and each of these
 * reports against that stored receipt.
 */
package com.fenterio.commerce;

/**
 * Class that initiates the email receipt to be sent
 */
class EmailReceiptSender extends TransportReceiverBase<TransportRequest> {

    private ECLReceiptProcessingListener listener;

    private ECLReceiptInterface receipt;

    private EmailReceiptRequest request;

    public EmailReceiptSender(EmailReceiptRequest request,ECLReceiptProcessingListener listener ) {
        super();
        this.request = request;
        this.listener = listener;
    }

    public void sendReceipt(Transport transport,ECLReceiptInterface receipt) {
        try {
            // The receipt is stored before issuing so that the callbacks can report against it.
            this.receipt = receipt;
            // A false return or any exception from issueRequest is reported as
            // ECLTransactionReceiptNotSent.
            if(!transport.issueRequest(this.request, this))
                listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
        } catch(Exception e) {
            listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
        }
    }

    @Override
    public void requestDone(TransportRequest transportMessage) {

        // A completed request that carries an error reports that error; otherwise the receipt
        // counts as sent.
        if (transportMessage.getError() != null)
            listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, transportMessage.getError());
        else
            listener.receiptDidSucceed(this.receipt, ECLReceiptOutputType.EMAIL);
    }

    @Override
    public void requestCancelled(TransportRequest transportMessage) {
        // A cancelled request is reported with ECLTransactionCanceled rather than the transport's
        // error.
        listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL,new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest transportMessage, ECCError error) {
        listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, error);
    }
}
