package com.fenterio.commerce;

// Extends ECLStoreAndForwardInterface with internal methods that are not part of the public API.
interface StoreAndForwardWrapper extends ECLStoreAndForwardInterface {
    /**
     * Returns the listener the processor should report to; it may be the given listener itself.
     */
    ECLTransactionProcessingListener wrapListener(final TransactionProcessor transactionProcessor, final ECLTransactionProcessingListener listener);
    boolean isEnabled();
}
