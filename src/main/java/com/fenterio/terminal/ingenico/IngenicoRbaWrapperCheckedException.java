/*
 * A checked exception carrying an IngenicoRbaWrapperError for the caller to inspect; it sets no
 * message or cause.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class IngenicoRbaWrapperCheckedException extends Exception {

	private final IngenicoRbaWrapperError error;
	
	public IngenicoRbaWrapperCheckedException(IngenicoRbaWrapperError error) {
		this.error = error;
	}
	
	public IngenicoRbaWrapperError getError() {
		return this.error;
	}
}
