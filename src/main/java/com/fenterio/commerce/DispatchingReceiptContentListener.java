/*
 * Wraps an app's receipt content listener so the receipt-contents callback is handed to the
 * dispatcher instead of being called directly. Formatting queries such as alignment bytes and
 * characters per line are still answered synchronously on the caller's thread. The remaining
 * callbacks come from PostingReceiptListener, which is built with the same listener and
 * dispatcher.
 */
package com.fenterio.commerce;

class DispatchingReceiptContentListener extends PostingReceiptListener implements ECLReceiptContentListener {

    private final ECLReceiptContentListener contentListener;

    DispatchingReceiptContentListener(ECLReceiptContentListener contentListener, ECLDispatcher dispatcher) {
        super(contentListener, dispatcher);
        this.contentListener = contentListener;
    }

    /**
     * Formatting queries are delegated directly because the caller needs their return value at
     * once, and a posted call cannot return one.
     */
    @Override
    public byte[] getCenterAlignmentBytes() {
        return contentListener.getCenterAlignmentBytes();
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return contentListener.getLeftAlignmentBytes();
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return contentListener.getRightAlignmentBytes();
    }

    @Override
    public int getNumberOfCharactersPerLine() {
        return contentListener.getNumberOfCharactersPerLine();
    }

    @Override
    public void notifyReceiptContents(final ECLReceiptInterface eclReceiptInterface, final String receipt) {
        // The lambda captures both arguments and passes them to dispatcher.postRunnable, using the
        // dispatcher field inherited from PostingReceiptListener.
        dispatcher.postRunnable(() -> contentListener.notifyReceiptContents(eclReceiptInterface, receipt));
    }

}
