package com.fenterio.commerce;

/**
 * An interface for objects that can ping a commerce gateway.
 */
public interface GatewayPinger {
    /**
     * Reports the outcome through the callback rather than by a return value.
     */
    void ping(GatewayPingerCallback callback);
}
