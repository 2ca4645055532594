/*
 * Implements every store-and-forward operation as a fixed answer with no side effects. Most
 * queries return null, false or NONE, but isEnabled and changeDatabaseEncryptionKey return true.
 * Listener wrapping hands back the caller's own listener, and the void methods do nothing.
 */
package com.fenterio.commerce;

/*
 * Null object implementation of the StoreAndForwardWrapper interface.
 */
class NoOpStoreAndForward implements StoreAndForwardWrapper {
    @Override
    public ECLStoreAndForwardMode getStoreAndForwardMode() {
        return ECLStoreAndForwardMode.NONE;
    }

    /**
     * Returns the same listener object, so processing events reach the caller unwrapped.
     */
    @Override
    public ECLTransactionProcessingListener wrapListener(final TransactionProcessor transactionProcessor,
                                                         final ECLTransactionProcessingListener listener) {
        return listener;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction,
                                                      ECLTenderInterface tender,
                                                      ECLCardReaderAttributes cardReaderAttributes,
                                                      boolean allowPartialAuthorization) {
        return null;
    }

    @Override
    public void cacheAccountInformation(ECLAccountInformation accountInformation) {
    }

    @Override
    public void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
    }

    /**
     * Reports success although no key is stored or changed.
     */
    @Override
    public boolean changeDatabaseEncryptionKey(byte[] newEncryptionKey) {
        return true;
    }

    @Override
    public void finalizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                    ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome outcome) {

    }

    @Override
    public boolean isAuthorizingOffline() {
        return false;
    }

    @Override
    public void onlineSucceeded() {

    }

    @Override
    public void processOnline() {

    }

    /**
     * Report and both cached lookups give null while the caching calls above are discarded, so
     * nothing cached here is ever read back.
     */
    @Override
    public ECLStoreAndForwardReport report() {
        return null;
    }

    @Override
    public ECLAccountInformation retrieveCachedAccountInformation() {
        return null;
    }

    @Override
    public ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
        return null;
    }

    @Override
    public ECCError reverseTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                       ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome outcome) {
        return null;
    }

    /**
     * Refuses every mode change, so getStoreAndForwardMode keeps reporting NONE.
     */
    @Override
    public boolean setStoreAndForwardMode(ECLStoreAndForwardMode storeAndForwardMode, int forcedDays) {
        return false;
    }

    @Override
    public void setTransactionLimits(ECLStoreAndForwardTransactionLimits limits) {
    }

    @Override
    public boolean shouldAttemptToAuthorize(ECCError err) {
        return false;
    }

    @Override
    public void shutdown() {
    }
}
