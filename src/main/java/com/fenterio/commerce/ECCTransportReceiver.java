package com.fenterio.commerce;

/**
 * Receives what becomes of a transport request: done (answered, or failed with the error kept in
 * the request), canceled, or not issued at all, and the progress on the way.
 *
 * @param <Request> the request type the receiver handles
 */
interface ECCTransportReceiver<Request extends TransportRequest> {
    void requestDone(Request request);

    void requestCancelled(Request request);

    void requestNotIssued(Request request, ECCError error);

    void progress(ECLTransactionProgress progress);
}
