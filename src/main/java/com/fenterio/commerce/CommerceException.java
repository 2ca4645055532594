/*
 * Checked exception carrying only a message, which callers must declare or catch.
 */
package com.fenterio.commerce;

public class CommerceException extends Exception {
	public CommerceException(String msg) {
		super(msg);
	}
}
