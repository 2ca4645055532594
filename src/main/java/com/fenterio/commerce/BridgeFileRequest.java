package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GET of the file a maintenance action points at (its URL is the whole request URL). The body of
 * the reply is kept as the file's contents.
 */
class BridgeFileRequest extends TransportRequest {
	private static final int TIMEOUT_SECONDS = 30;

	private final BridgeMaintenanceSystemAction action;
	private MaintenanceFileRetrievalResponse response;

	BridgeFileRequest(BridgeMaintenanceSystemAction action) {
		super(TIMEOUT_SECONDS, "application/octet-stream");
		this.action = action;
	}

	BridgeMaintenanceSystemAction getAction() {
		return action;
	}

	MaintenanceFileRetrievalResponse getResponse() {
		return response;
	}

	@Override
	public byte[] getContent() {
		return new byte[0];
	}

	@Override
	public void parseResponse(InputStream body) throws IOException {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = body.read(buffer)) != -1) {
			contents.write(buffer, 0, read);
		}
		response = new MaintenanceFileRetrievalResponse(contents.toByteArray());
	}
}
