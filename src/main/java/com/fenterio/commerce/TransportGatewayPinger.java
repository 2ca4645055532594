package com.fenterio.commerce;

/**
 * Implementation of {@link GatewayPinger} using {@link Transport} for
 * sending the ping requests.
 */
class TransportGatewayPinger implements GatewayPinger {
    private final Transport transport;

    TransportGatewayPinger(Transport transport) {
        assert transport != null;
        this.transport = transport;
    }

    @Override
    public void ping(GatewayPingerCallback callback) {
        // Each ping uses a new request with timeout 10, in the units HostTransactionRequest uses.
        GatewayPingRequest pingRequest = new GatewayPingRequest(10);
        // The ping result reaches callback only through GatewayPingReceiver.
        transport.issueRequest(
                pingRequest,
                new GatewayPingReceiver(callback));
    }
}
