package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Request used to check that the gateway can be reached. The response
 * content is ignored.
 */
class GatewayPingRequest extends com.fenterio.commerce.HostTransactionRequest {
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    public GatewayPingRequest(int timeout) {
        super(timeout, CONTENT_TYPE_FORM);
    }

    @Override
    public void parseResponse(InputStream responseStream) throws IOException {
        // we are not looking at the response
    }

    @Override
    public byte[] getContent() {
        // Minimal body. Whether the gateway is reachable is judged only by the HTTP status of the
        // answer.
        String content = "<txn></txn>";
        return content.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        // No currency applies to a ping.
        return null;
    }
}
