/*
 * Carries the outcome of a deploy: each constructor fills either the SDK error id or the file
 * write status and leaves the other null.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.ERROR_ID;

public class DeployStatus {
	private ERROR_ID errorId;
	private IngenicoFileWriteStatus fileWriteStatus;
	
	public DeployStatus(ERROR_ID error) {
		this.errorId = error;
	}
	
	public DeployStatus(IngenicoFileWriteStatus fileWriteStatus) {
		this.fileWriteStatus = fileWriteStatus;
	}
}
