package com.fenterio.commerce;

import java.io.InputStream;

/**
 * Contents of a file downloaded from BMS.
 */
class MaintenanceFileRetrievalResponse {
	private final InputStream fileContents;

	MaintenanceFileRetrievalResponse(InputStream fileContents) {
		this.fileContents = fileContents;
	}

	InputStream getFileContents() {
		return fileContents;
	}
}
