/*
 * Forwards most store-and-forward calls to an optional delegate set after construction, and
 * answers the rest itself. Every forwarding method checks the delegate for null first, so before
 * setDelegate is called each call does nothing or returns a neutral value: false, NONE or null.
 * Listener wrapping never involves the delegate; it uses the logger passed to the constructor.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

// Forwards store-and-forward calls to a delegate when one has been set.
class DelegatingStoreAndForward implements StoreAndForwardWrapper {
    /**
     * Null until setDelegate runs, and it may be replaced or set back to null at any time; each
     * method reads it afresh on every call.
     */
    private ECLStoreAndForwardInterface delegate;
    private CommerceLogger logger;

    DelegatingStoreAndForward(CommerceLogger logger) {
        this.logger = logger;
    }

    public void setDelegate(ECLStoreAndForwardInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds a new SignatureAwareListener on every call, handing it the processor, the caller's
     * listener and this object's logger; the delegate plays no part, so wrapping works before one
     * is set.
     */
    @Override
    public ECLTransactionProcessingListener wrapListener(final TransactionProcessor transactionProcessor,
                                                         final ECLTransactionProcessingListener listener) {
        return new SignatureAwareListener(transactionProcessor, listener, logger);
    }

    @Override
    public boolean changeDatabaseEncryptionKey(byte[] newEncryptionKey) {
        // With no delegate the key change is reported as not done by returning false.
        if (delegate != null) {
            return delegate.changeDatabaseEncryptionKey(newEncryptionKey);
        } else {
            return false;
        }
    }

    @Override
    public void shutdown() {
        if (delegate != null) {
            delegate.shutdown();
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean setStoreAndForwardMode(ECLStoreAndForwardMode storeAndForwardMode, int forcedDays) {
        // Short-circuits: without a delegate the mode is not applied and false comes back,
        // otherwise the delegate's own answer is returned.
        return delegate != null && delegate.setStoreAndForwardMode(storeAndForwardMode, forcedDays);
    }

    @Override
    public ECLStoreAndForwardMode getStoreAndForwardMode() {
        // With no delegate this reports NONE, the same value NoOpStoreAndForward always gives.
        if (delegate != null) {
            return delegate.getStoreAndForwardMode();
        } else {
            return ECLStoreAndForwardMode.NONE;
        }
    }

    @Override
    public void setTransactionLimits(ECLStoreAndForwardTransactionLimits limits) {
        if (delegate != null) {
            delegate.setTransactionLimits(limits);
        }
    }

    @Override
    public void onlineSucceeded() {
        if (delegate != null) {
            delegate.onlineSucceeded();
        }
    }

    @Override
    public void processOnline() {
        if (delegate != null) {
            delegate.processOnline();
        }
    }

    @Override
    public ECLStoreAndForwardReport report() {
        // Callers must handle null here, and in the two cached-lookup methods below, whenever no
        // delegate is set.
        if (delegate != null)
            return delegate.report();
        else
            return null;
    }

    @Override
    public ECLAccountInformation retrieveCachedAccountInformation() {
        if (delegate != null)
            return delegate.retrieveCachedAccountInformation();
        else
            return null;
    }

    @Override
    public ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
        if (delegate != null)
            return delegate.retrieveCachedTerminalConfiguration();
        else
            return null;
    }

    @Override
    public void cacheAccountInformation(ECLAccountInformation accountInformation) {
        if (delegate != null)
            delegate.cacheAccountInformation(accountInformation);
    }

    @Override
    public void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
        if (delegate != null)
            delegate.cacheTerminalConfiguration(terminalConfiguration);
    }

    @Override
    public ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                      ECLCardReaderAttributes cardReaderAttributes,
                                                      boolean allowPartialAuthorization) {
        return null;
    }

    @Override
    public ECCError reverseTransaction(ECLTransactionInterface gratuityTransaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome transactionOutcome) {
        return null;
    }

    @Override
    public void finalizeTransaction(ECLTransactionInterface gratuityTransaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome transactionOutcome) {

    }

    @Override
    public boolean isAuthorizingOffline() {
        return false;
    }

    @Override
    public boolean shouldAttemptToAuthorize(ECCError err) {
        return false;
    }
}
