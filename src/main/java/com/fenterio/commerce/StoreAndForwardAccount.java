/*
 * Exposes a StoreAndForwardWrapper through the account interface, forwarding the key, mode,
 * offline-state, processing and report calls to it unchanged. It also holds two account flags of
 * its own that the wrapper never sees. Credential validation starts as required, and switching
 * account while authorizing offline starts as disallowed. Both flags are plain fields with getters
 * and setters and no checks.
 */
package com.fenterio.commerce;

class StoreAndForwardAccount implements ECLStoreAndForwardAccountInterface {
	
	/**
	 * Not checked for null; every forwarding method dereferences it directly.
	 */
	private final StoreAndForwardWrapper delegate;
	private boolean requiresCredentialValidation;
	private boolean canSwitchAccountWhenAuthorizingOffline;

	StoreAndForwardAccount(StoreAndForwardWrapper delegate) {
		this.delegate = delegate;
		
		this.requiresCredentialValidation = true;
		this.canSwitchAccountWhenAuthorizingOffline = false;
	}
	
	@Override
	public boolean changeDatabaseEncryptionKey(byte[] newKey) {
		return this.delegate.changeDatabaseEncryptionKey( newKey );
	}

	@Override
	public boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode, int lifetime) {
		return this.delegate.setStoreAndForwardMode(mode, lifetime);
	}

	@Override
	public ECLStoreAndForwardMode getStoreAndForwardMode() {
		return this.delegate.getStoreAndForwardMode();
	}

	@Override
	public boolean isAuthorizingOffline() {
		return this.delegate.isAuthorizingOffline();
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
	public boolean getRequiresCredentialValidation() {
		return this.requiresCredentialValidation;
	}

	@Override
	public void setRequiresCredentialValidation(
			boolean requiresCredentialValidation) {
		this.requiresCredentialValidation = requiresCredentialValidation;
	}


	@Override
	public boolean getCanSwitchAccountWhenAuthorizingOffline() {
		return canSwitchAccountWhenAuthorizingOffline;
	}

	@Override
	public void setCanSwitchAccountWhenAuthorizingOffline( boolean canSwitchAccountWhenAuthorizingOffline ) {
		this.canSwitchAccountWhenAuthorizingOffline = canSwitchAccountWhenAuthorizingOffline;
	}

}
