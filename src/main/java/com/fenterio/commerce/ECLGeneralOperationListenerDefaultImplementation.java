package com.fenterio.commerce;

/**
 * Default implementation (no-op) of ECC general operation listener interface
 * {@code ECLGeneralOperationListener}. This implementation allows user to
 * choose what callbacks he really needs.
 * 
 */
public class ECLGeneralOperationListenerDefaultImplementation implements ECLGeneralOperationListener {

	/**
	 * Every callback does nothing, so a subclass overrides only the ones it needs. An
	 * un-overridden completed reports nothing.
	 */
	@Override
	public void progress(ECLTransactionProgress progress) {

	}

	@Override
	public void completed(boolean successful, ECLTransactionProgress progress, ECCError error) {

	}

	@Override
	public void started(ECLTransactionProgress progress){

	}
}
