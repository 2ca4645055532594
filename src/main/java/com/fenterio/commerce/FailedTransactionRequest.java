/*
 * Host request that carries a failure instead of a payload: it holds an error code, a message and
 * the originating RequestTransaction. Its content is empty, it has no currency and it ignores any
 * response.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.spp.hostmodule.api.RequestTransaction;

import java.io.IOException;
import java.io.InputStream;

class FailedTransactionRequest extends HostTransactionRequest {
    private final String message;
    private final ECLCommerceError.Codes errorCode;
    private final RequestTransaction requestTransaction;

    public FailedTransactionRequest(String message, ECLCommerceError.Codes errorCode, RequestTransaction requestTransaction) {
        super(0, null);
        this.message = message;
        this.errorCode = errorCode;
        this.requestTransaction = requestTransaction;
    }

    ECLCommerceError.Codes getErrorCode() {
        return this.errorCode;
    }

    RequestTransaction getRequestTransaction() {
        return this.requestTransaction;
    }

    String getMessage() {
        return this.message;
    }

    @Override
    public byte[] getContent() {
        // A new zero-length array on each call rather than null, so callers reading its length get
        // 0.
        return new byte[0];
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return null;
    }

    @Override
    public void parseResponse(InputStream responseStream) throws IOException {
    }
}
