/*
 * Wraps an optional ECLStoreAndForwardInterface so callers can use StoreAndForwardWrapper without
 * checking for null. Each method forwards to the wrapped object when it is present. When it is
 * null, queries answer with neutral values (false, NONE or null) and commands do nothing.
 * isEnabled reports true and wrapListener returns the listener unchanged whether or not a delegate
 * exists.
 */
package com.fenterio.commerce;

class NullableStoreAndForwardAdapter implements StoreAndForwardWrapper {

	/**
	 * May be null; every method checks it before use, so this adapter can stand in for an absent
	 * store-and-forward component.
	 */
	private final ECLStoreAndForwardInterface storeAndForward;

	public NullableStoreAndForwardAdapter(ECLStoreAndForwardInterface storeAndForward) {
		this.storeAndForward = storeAndForward;
	}

	@Override
	public boolean changeDatabaseEncryptionKey(byte[] newKey) {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.changeDatabaseEncryptionKey(newKey);
		}
		return false;
	}

	@Override
	public void shutdown() {
		if( this.storeAndForward != null ) {
			this.storeAndForward.shutdown();
		}
	}

	/**
	 * Returns true only when a delegate exists and the request is accepted as given: mode NONE, or
	 * any mode with a positive lifetime. Any other request is rewritten to NONE with lifetime 0
	 * before forwarding, and false is returned. For example, a non-NONE mode with lifetime 0 or -5
	 * reaches the delegate as NONE, 0. With no delegate nothing is forwarded and false is
	 * returned.
	 */
	@Override
	public boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode,
			int lifetime) {
		boolean enabled = false;
		if( this.storeAndForward != null ) {
			if( mode == ECLStoreAndForwardMode.NONE || lifetime > 0 ) {
				enabled = true;
			} else {
				mode = ECLStoreAndForwardMode.NONE;
				lifetime = 0;
			}
			this.storeAndForward.setStoreAndForwardMode(mode, lifetime);
		}
		return enabled;
	}

	@Override
	public ECLStoreAndForwardMode getStoreAndForwardMode() {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.getStoreAndForwardMode();
		} else {
			return ECLStoreAndForwardMode.NONE;
		}
	}

	@Override
	public void setTransactionLimits(
			ECLStoreAndForwardTransactionLimits transactionLimits) {
		if( this.storeAndForward != null ) {
			this.storeAndForward.setTransactionLimits(transactionLimits);
		}
	}

	@Override
	public boolean isAuthorizingOffline() {
		// With no delegate this short-circuits to false, so offline authorization is never
		// reported in that case.
		return this.storeAndForward != null && this.storeAndForward.isAuthorizingOffline();
	}

	@Override
	public boolean shouldAttemptToAuthorize(ECCError error) {
		return this.storeAndForward != null && this.storeAndForward.shouldAttemptToAuthorize(error);
	}

	@Override
	public void onlineSucceeded() {
		if( this.storeAndForward != null ) {
			this.storeAndForward.onlineSucceeded();
		}
	}

	/**
	 * Reports true even when the delegate is null, so this cannot be used to detect a missing
	 * store-and-forward component.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Yields a null outcome when there is no delegate; reverseTransaction, report and the two
	 * cached lookups below do the same.
	 */
	@Override
	public ECLTransactionOutcome authorizeTransaction(
			ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, boolean online) {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.authorizeTransaction(transaction, tender, cardReaderAttributes, online);
		} else {
			return null;
		}
	}

	@Override
	public void finalizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome outcome) {
		if( this.storeAndForward != null ) {
			this.storeAndForward.finalizeTransaction(transaction, tender, cardReaderAttributes, outcome);
		}
	}

	@Override
	public ECCError reverseTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome outcome) {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.reverseTransaction(transaction, tender, cardReaderAttributes, outcome);
		} else {
			return null;
		}
	}

	@Override
	public void processOnline() {
		if( this.storeAndForward != null ) {
			this.storeAndForward.processOnline();
		}
	}

	@Override
	public ECLStoreAndForwardReport report() {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.report();
		} else {
			return null;
		}
	}

	@Override
	public ECLAccountInformation retrieveCachedAccountInformation() {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.retrieveCachedAccountInformation();
		} else {
			return null;
		}
	}

	@Override
	public ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
		if( this.storeAndForward != null ) {
			return this.storeAndForward.retrieveCachedTerminalConfiguration();
		} else {
			return null;
		}
	}

	@Override
	public void cacheAccountInformation(ECLAccountInformation accountInformation) {
		if( this.storeAndForward != null ) {
			this.storeAndForward.cacheAccountInformation(accountInformation);
		}
	}

	@Override
	public void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		if( this.storeAndForward != null ) {
			this.storeAndForward.cacheTerminalConfiguration(terminalConfiguration);
		}
	}

	/**
	 * The listener is returned unchanged; this adapter adds no wrapping in any case.
	 */
	@Override
	public ECLTransactionProcessingListener wrapListener(TransactionProcessor transactionProcessor, ECLTransactionProcessingListener listener) {
		return listener;
	}

}
