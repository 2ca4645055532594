package com.fenterio.commerce;

/**
 * handler to process the Converge transaction after the data is retrieved from converge host
 */
class BinLookupHandler<Request extends EncryptedTrackRequest> extends HostTransactionRetrieval<Request> {
    BinLookupHandler(HostTransactionRequest request, TenderEventListener tenderEventListener) {
        super(request, tenderEventListener);
    }

    /**
     * The argument is the request itself, which holds the host response once retrieval completes.
     */
    @Override
    void issueRequest(EncryptedTrackRequest response) {
        handleBinLookup(response);
    }

    /**
     * process bin lookup and card eligibility lookup transactions
     */
    protected void handleBinLookup(EncryptedTrackRequest request) {
        // Only these two types notify the listener; any other type, SERVICEFEE_LOOKUP included,
        // produces no callback.
        if (request.transactionType == ConvergeTransactionType.BIN_LOOKUP || request.transactionType == ConvergeTransactionType.CARD_ELIGIBILITY_LOOKUP) {
            ECLBinLookupResult outcome = ConvergeResponseMapper.toBinLookupResult(request.getResponse());
            listener.onBinLookup(outcome);
        }
    }

}
