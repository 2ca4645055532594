package com.fenterio.commerce;

/**
 * An ECLAccountValidationListener that posts the validation result to a dispatcher, so the
 * wrapped listener is called on that dispatcher's queue.
 */
class AccountValidationListenerDispatcher implements ECLAccountValidationListener {

    private final ECLAccountValidationListener listener;
    private final ECLDispatcher dispatcher;

    /**
     * A null listener is allowed and makes every callback a no-op.
     */
    AccountValidationListenerDispatcher(ECLAccountValidationListener listener, ECLDispatcher dispatcher) {
        this.listener = listener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void accountDidValidate(ECLAccountInterface account) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.accountDidValidate(account));
        }
    }

    @Override
    public void accountDidFailToValidate(ECLAccountInterface account, ECCError error) {
        if (listener != null) {
            dispatcher.postRunnable(() -> listener.accountDidFailToValidate(account, error));
        }
    }
}
