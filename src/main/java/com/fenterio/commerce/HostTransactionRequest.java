/*
 * Abstract base for host transaction requests, built on TransportRequest. It gives defaults that
 * subclasses can override: no extra HTTP headers, no relative URL path, no transaction amount and
 * an ignored offline flag. Each subclass must supply its currency code.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.util.List;

/**
 * Stores transaction-specific data for host transaction requests.
 */
public abstract class HostTransactionRequest extends TransportRequest {

    public HostTransactionRequest(int payloadType, String uniqueClientIdentifier) {
        super(payloadType, uniqueClientIdentifier);
    }

    public HostTransactionRequest(HostTransactionRequest request) {
        super(request);
    }

    public List<Transport.HttpHeader> getHttpHeaders() {
        return null;
    }

    public String getRelativeUrlPathForTransport() {
        return null;
    }

    abstract ECLCurrencyCode getCurrencyCode();

    /**
     * Returns null rather than zero, so callers must treat the amount as absent.
     */
    Long getTransactionAmount() { return null;}

    /**
     * Does nothing in the base request.
     */
    public void setWasOfflineTransaction(boolean offline) {
    }
}
