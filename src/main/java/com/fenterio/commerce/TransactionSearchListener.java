/*
 * Turns transport callbacks for a transaction search into calls on the search listener, always
 * passing the original criteria. A finished request still reports a failure when it carries an
 * error. Otherwise its responses become search results through the Converge factory, using the
 * request's currency and the result updater. A cancelled request and a request that was never
 * issued both report failure.
 */
package com.fenterio.commerce;

class TransactionSearchListener extends TransportReceiverBase {
    private final ECLTransactionSearchListener listener;
    private final ECLTransactionSearchCriteriaInterface criteria;
    private final ECLTransactionResultUpdater resultUpdater;

    @Override
    public void requestCancelled(TransportRequest req) {
        // The cast needs the transport to hand back the TransactionSearchRequest; any other
        // request type throws ClassCastException.
        notifySearchCancelled((TransactionSearchRequest) req);
    }

    @Override
    public void requestDone(TransportRequest req) {
        notifySearchSucceeded((TransactionSearchRequest) req);
    }

    @Override
    public void requestNotIssued(TransportRequest req, ECCError error) {
        notifySearchFailed((TransactionSearchRequest) req, error);
    }

    public TransactionSearchListener(ECLTransactionSearchListener searchListener,
                                    ECLTransactionSearchCriteriaInterface searchCriteria,
                                    ECLTransactionResultUpdater resultUpdater) {
        this.listener = searchListener;
        this.criteria = searchCriteria;
        this.resultUpdater = resultUpdater;
    }

    public void notifySearchSucceeded(TransactionSearchRequest req) {
        // A completed request can still carry an error, for example one set through failed when
        // parseResponse found an error code, and that case is reported as a failure.
        if (req.getError() != null) {
            listener.transactionSearchDidFail(criteria, req.getError());
        }
        else {
            listener.transactionSearchDidSucceed(criteria, null,
                    ECLConvergeExtension.Instance.getConvergeFactory().createSearchResults(req.getResponses(),
                                                            req.getCurrencyCode(), resultUpdater));
        }
    }

    public void notifySearchCancelled(TransactionSearchRequest req) {
        // Cancellation is reported through the failure callback, carrying a dedicated cancel error
        // code.
        listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchCanceled));
    }

    public void notifySearchFailed(TransactionSearchRequest req, ECCError error) {
        listener.transactionSearchDidFail(criteria, error);
    }
}
