/*
 * Sits in front of another StoreAndForwardWrapper and lets store-and-forward behaviour through
 * only while a local enabled flag is set. The flag starts false and is set from account
 * information by applyAccountInformation. That method also resets the mode to NONE when
 * store-and-forward is disabled, or pushes the account's transaction limits when it is enabled.
 * While disabled, mode queries report NONE, offline-authorization checks return false,
 * authorizeTransaction returns null, and mode changes are forced to NONE. Finalize, reverse,
 * processing, reports and caching pass through whatever the flag says.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTriState;

class StoreAndForwardGate implements StoreAndForwardWrapper {

	private final StoreAndForwardWrapper delegate;
	/**
	 * Separate from delegate.isEnabled(); only this flag decides the gating in this class.
	 */
	private boolean storeAndForwardEnabled;
	
	public StoreAndForwardGate(StoreAndForwardWrapper delegate) {
		assert(delegate != null);
		
		this.delegate = delegate;
		
		this.setStoreAndForwardEnabled(false);
	}
	
	public void applyAccountInformation(ECLAccountInformation accountInformation) {
		// Only ECLTriState.YES enables; any other value of the tri-state disables.
		this.setStoreAndForwardEnabled(accountInformation.isStoreAndForwardEnabled() == ECLTriState.YES);
		
		// When disabled, the limits are not applied and the delegate is set to NONE with lifetime
		// 0 through this gate's own setter.
		if( !storeAndForwardEnabled ) {
			this.setStoreAndForwardMode(ECLStoreAndForwardMode.NONE, 0);
			return;
		}
		
		this.setTransactionLimits(accountInformation.getStoreAndForwardTransactionLimits());
	}

	@Override
	public ECLTransactionProcessingListener wrapListener(TransactionProcessor transactionProcessor, ECLTransactionProcessingListener listener)
	{
		return this.delegate.wrapListener(transactionProcessor, listener);
	}

	@Override
	public boolean changeDatabaseEncryptionKey(byte[] newKey) {
		return this.delegate.changeDatabaseEncryptionKey(newKey);
	}

	@Override
	public boolean isEnabled() {
		return this.delegate.isEnabled();
	}

	void setStoreAndForwardEnabled(boolean enabled){
		this.storeAndForwardEnabled = enabled;
	}
	boolean isStoreAndForwardEnabled()
	{
		return this.storeAndForwardEnabled;
	}

	@Override
	public void shutdown() {
		this.delegate.shutdown();
	}

	/**
	 * Returns true when enabled, or when NONE was requested anyway, so false means a real mode was
	 * asked for while disabled. The delegate is called in every case. When disabled it receives
	 * NONE and 0 whatever was requested: for example, a non-NONE mode with lifetime 60 reaches it
	 * as NONE, 0 and the method returns false. The delegate's own return value is ignored.
	 */
	@Override
	public boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode,
			int lifetime) {
		boolean enabled = this.storeAndForwardEnabled || (mode == ECLStoreAndForwardMode.NONE);
		if( !this.storeAndForwardEnabled ) {
			mode = ECLStoreAndForwardMode.NONE;
			lifetime = 0;
		}
		
		this.delegate.setStoreAndForwardMode(mode, lifetime);
		
		return enabled;
	}

	@Override
	public ECLStoreAndForwardMode getStoreAndForwardMode() {
		if(this.storeAndForwardEnabled) {
			return this.delegate.getStoreAndForwardMode();
		} else {
			return ECLStoreAndForwardMode.NONE;
		}
	}

	@Override
	public void setTransactionLimits(
			ECLStoreAndForwardTransactionLimits transactionLimits) {
		this.delegate.setTransactionLimits(transactionLimits);
	}

	@Override
	public boolean isAuthorizingOffline() {
		// When disabled this short-circuits to false without consulting the delegate.
		return this.storeAndForwardEnabled && this.delegate.isAuthorizingOffline();
	}

	@Override
	public boolean shouldAttemptToAuthorize(ECCError error) {
		return this.storeAndForwardEnabled && this.delegate.shouldAttemptToAuthorize(error);
	}

	@Override
	public void onlineSucceeded() {
		this.delegate.onlineSucceeded();
	}

	@Override
	public ECLTransactionOutcome authorizeTransaction(
			ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, boolean online) {
		// Returns null when disabled, so no outcome comes from the delegate.
		if( this.storeAndForwardEnabled ) {
			return this.delegate.authorizeTransaction(transaction, tender, cardReaderAttributes, online);
		}
		return null;
	}

	@Override
	public void finalizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome outcome) {
		// Not gated, so a transaction can still be finalized after the flag has been cleared.
		this.delegate.finalizeTransaction(transaction, tender, cardReaderAttributes, outcome);
	}

	@Override
	public ECCError reverseTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome outcome) {
		return this.delegate.reverseTransaction(transaction, tender, cardReaderAttributes, outcome);
	}

	@Override
	public void processOnline() {
		this.delegate.processOnline();
	}

	@Override
	public ECLStoreAndForwardReport report() {
		return this.delegate.report();
	}

	@Override
	public ECLAccountInformation retrieveCachedAccountInformation() {
		return this.delegate.retrieveCachedAccountInformation();
	}

	@Override
	public ECLTerminalConfiguration retrieveCachedTerminalConfiguration() {
		return this.delegate.retrieveCachedTerminalConfiguration();
	}

	@Override
	public void cacheAccountInformation(ECLAccountInformation accountInformation) {
		this.delegate.cacheAccountInformation(accountInformation);
	}

	@Override
	public void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		this.delegate.cacheTerminalConfiguration(terminalConfiguration);		
	}

}
