package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Checked exception that carries only an IngenicoRbaWrapperError; no message or cause is set.
 */
public class IngenicoRbaWrapperException2 extends Exception {

	private final IngenicoRbaWrapperError error;
	
	public IngenicoRbaWrapperException2(IngenicoRbaWrapperError error) {
		this.error = error;
	}
	
	public IngenicoRbaWrapperError getError() {
		return this.error;
	}
}
