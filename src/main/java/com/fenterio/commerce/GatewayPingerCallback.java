package com.fenterio.commerce;

/**
 * An interface for the callback from a GatewayPinger ping method.
 */
public interface GatewayPingerCallback {
    /**
     * alive tells whether the gateway answered; pingFailed is used instead when the ping could not
     * be made.
     */
    void pingDone(boolean alive);
    void pingFailed(ECCError error);
}
