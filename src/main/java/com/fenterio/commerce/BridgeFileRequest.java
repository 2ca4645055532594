package com.fenterio.commerce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GET of the file a BMS download action points at; the body is kept as the file's contents.
 */
class BridgeFileRequest extends TransportRequest {
	private static final int timeoutSeconds = 60;

	private final BridgeMaintenanceSystemAction action;
	private MaintenanceFileRetrievalResponse response;

	BridgeFileRequest(BridgeMaintenanceSystemAction action) {
		super(timeoutSeconds, "application/octet-stream");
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
		return null;
	}

	@Override
	public void parseResponse(InputStream body) throws IOException {
		response = new MaintenanceFileRetrievalResponse(new ByteArrayInputStream(body.readAllBytes()));
	}
}
