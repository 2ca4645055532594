/*
 * Base receiver for a host transaction request. execute sends the request with its own relative
 * path and headers, and send failures and cancellation become errors on the tender event listener.
 * A successful completion is handed to the subclass's issueRequest, which turns the response into
 * an event.
 */
package com.fenterio.commerce;

abstract class HostTransactionRetrieval<Request extends TransportRequest> extends TransportReceiverBase<Request> {

    private final HostTransactionRequest request;
    protected final TenderEventListener listener;

    HostTransactionRetrieval(HostTransactionRequest request, TenderEventListener listener) {

        this.request = request;
        this.listener = listener;
    }

    void execute(Transport transport) {

        try {

            // A false return and any exception both report ECLTransactionRequestBad, so the
            // listener hears of every send that did not start.
            if (!transport.issueRequest(request, this, request.getRelativeUrlPathForTransport(), request.getHttpHeaders(), null)) {

                this.listener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            }

        } catch (Exception ex) {

            this.listener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
        }
    }

    //////////////////////////////////////////////////////////
    // Receiver overrides
    //////////////////////////////////////////////////////////

    @Override
    public void requestCancelled(Request receiver) {

        this.listener.onError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(Request receiver, ECCError setUpError) {

        this.listener.onError(setUpError);
    }

    @Override
    public void requestDone(Request receiver) {

        // An error already recorded on the request goes straight to the listener, and issueRequest
        // is skipped.
        if (receiver.getError() != null) {

            this.listener.onError(receiver.getError());
        } else {

            // Request succeeded, hand it to the subclass.

            issueRequest(receiver);
        }
    }

    ////////////////////////////////////////////////////////////
    // Abstract methods
    ////////////////////////////////////////////////////////////

    abstract void issueRequest(Request request);

}
