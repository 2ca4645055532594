/*
 * Wraps an account information listener so that each callback is posted as a Runnable onto the
 * given dispatcher instead of being called on the caller's thread. Account uses it so that both
 * subclass replies and its own credential-change failure reach the caller through callbackQueue.
 */
package com.fenterio.commerce;

class AccountInformationRetrievalListenerDispatcher implements ECLAccountInformationRetrievalListener {
    private ECLAccountInformationRetrievalListener listener;
    private ECLDispatcher dispatcher;
    
    protected AccountInformationRetrievalListenerDispatcher(final ECLAccountInformationRetrievalListener listener, final ECLDispatcher dispatcher) {
        super();
        this.listener = listener;
        this.dispatcher = dispatcher;
    }
    
    @Override
    public void accountInformationRetrievalDidSucceed(final ECLAccountInterface account, final ECLAccountInformation accountInformation) {
        // The account and the information are captured when the callback is posted and handed to
        // the wrapped listener whenever the dispatcher runs the Runnable. The caller returns
        // without waiting for it.
        this.dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                AccountInformationRetrievalListenerDispatcher.this.listener.accountInformationRetrievalDidSucceed(account, accountInformation);
            }
        });
    }
    
    @Override
    public void accountInformationRetrievalDidSucceedFromCache(final ECLAccountInterface account, final ECLAccountInformation accountInformation) {
        this.dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                AccountInformationRetrievalListenerDispatcher.this.listener.accountInformationRetrievalDidSucceedFromCache(account, accountInformation);
            }
        });
    }
    
    @Override
    public void accountInformationRetrievalDidFail(final ECLAccountInterface account, final ECCError eccError) {
        this.dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                AccountInformationRetrievalListenerDispatcher.this.listener.accountInformationRetrievalDidFail(account, eccError);
            }
        });
    }
    
    /**
     * Compares by reference, so only the same listener instance matches, not an equal one or
     * another wrapper around it.
     */
    public boolean hasSameListener(ECLAccountInformationRetrievalListener otherListener) {
        return otherListener == this.listener;
    }
}
