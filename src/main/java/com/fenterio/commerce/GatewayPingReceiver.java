package com.fenterio.commerce;

import java.net.HttpURLConnection;

/**
 * Receiver for requests send to test the connection with the gateway.
 * A proxy object implementing the {@link ECCTransportReceiver} interface
 * used by {@link TransportGatewayPinger} for intercepting request events and
 * forwarding the result of the ping to {@link GatewayPingerCallback}.
 */
class GatewayPingReceiver implements ECCTransportReceiver {
    private final GatewayPingerCallback callback;

    public GatewayPingReceiver(GatewayPingerCallback callback) {
        assert callback != null;
        this.callback = callback;
    }

    /**
     * Any answered request counts as done. A status other than 200 is reported as pingDone(false),
     * not as pingFailed.
     */
    public void onRequestDone(GatewayPingRequest request) {
        // the gateway counts as reachable when it answers with HTTP 200
        callback.pingDone(request.getResponseStatus() == HttpURLConnection.HTTP_OK);
    }

    /**
     * Cancellation is reported as a failure with ECLRequestCanceled.
     */
    public void onRequestCancelled(GatewayPingRequest request) {
        callback.pingFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLRequestCanceled));
    }

    public void onRequestNotIssued(GatewayPingRequest request, ECCError err) {
        callback.pingFailed(err);
    }

    /**
     * These casts expect that this receiver is only used with GatewayPingRequest; any other
     * request type throws ClassCastException.
     */
    @Override
    public void requestDone(TransportRequest transportRequest) {
        onRequestDone((GatewayPingRequest) transportRequest);
    }

    @Override
    public void requestCancelled(TransportRequest transportRequest) {
        onRequestCancelled((GatewayPingRequest) transportRequest);
    }

    @Override
    public void requestNotIssued(TransportRequest transportRequest, ECCError eccError) {
        onRequestNotIssued((GatewayPingRequest) transportRequest, eccError);
    }

    @Override
    public void progress(ECLTransactionProgress transactionProgress) {
        // progress is not reported
    }
}
