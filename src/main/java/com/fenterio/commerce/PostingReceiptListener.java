/*
 * Wraps an ECLReceiptProcessingListener so that both receipt callbacks are posted through an
 * ECLDispatcher instead of being called directly. The arguments are captured by each lambda and
 * passed on unchanged.
 */
package com.fenterio.commerce;

class PostingReceiptListener implements ECLReceiptProcessingListener {
    private ECLReceiptProcessingListener listener;
    protected ECLDispatcher dispatcher;

    public PostingReceiptListener(ECLReceiptProcessingListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void receiptDidSucceed(final ECLReceiptInterface receipt, final ECLReceiptOutputType outputType) {
        // The listener field is read when the runnable runs, not when it is posted.
        dispatcher.postRunnable(() -> listener.receiptDidSucceed(receipt, outputType));
    }

    @Override
    public void receiptDidFail(final ECLReceiptInterface receipt, final ECLReceiptOutputType outputType, final ECCError error) {
        dispatcher.postRunnable(() -> listener.receiptDidFail(receipt, outputType, error));
    }
}
