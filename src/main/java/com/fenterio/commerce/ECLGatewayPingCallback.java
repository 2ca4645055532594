package com.fenterio.commerce;

/**
 * Callback of a ping of the gateway.
 */
public interface ECLGatewayPingCallback {
    void pingDone(boolean reachable);
}
