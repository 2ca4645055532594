/*
 * Keeps the file's bytes and hands them out as streams on request.
 */
package com.fenterio.commerce;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Body of a downloaded maintenance file.
 */
class MaintenanceFileRetrievalResponse {
	private final byte[] fileContents;

	MaintenanceFileRetrievalResponse(byte[] fileContents) {
		this.fileContents = fileContents;
	}

	/**
	 * Each call returns a new stream that starts at the first byte and reads the stored array.
	 */
	InputStream getFileContents() {
		return new ByteArrayInputStream(fileContents);
	}
}
