package com.fenterio.commerce;

/**
 * Relays account validation outcomes to the wrapped listener through the dispatcher.
 */
class AccountValidationListenerDispatcher implements ECLAccountValidationListener {
	private final ECLAccountValidationListener listener;
	private final ECLDispatcher dispatcher;

	AccountValidationListenerDispatcher(ECLAccountValidationListener listener, ECLDispatcher dispatcher) {
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	@Override
	public void accountDidValidate(ECLAccountInterface account) {
		dispatcher.postRunnable(() -> listener.accountDidValidate(account));
	}

	@Override
	public void accountDidFailToValidate(ECLAccountInterface account, ECCError error) {
		dispatcher.postRunnable(() -> listener.accountDidFailToValidate(account, error));
	}
}
