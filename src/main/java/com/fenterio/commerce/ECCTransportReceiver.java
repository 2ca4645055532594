package com.fenterio.commerce;

/**
 * Receives the outcome of a request sent through the transport: done (the response or the error
 * is on the request), cancelled, or not issued; progress comes before it.
 */
interface ECCTransportReceiver<Request extends TransportRequest> {

    void requestDone(Request request);

    void requestCancelled(Request request);

    void requestNotIssued(Request request, ECCError error);

    void progress(ECLTransactionProgress progress);
}
