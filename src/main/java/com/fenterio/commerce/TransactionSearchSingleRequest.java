/*
 * Looks up a single transaction: it reuses the search request with only a transport, with no page
 * size, path or criteria, and turns the one parsed response into a one-item result list, fetching
 * its signature when one is flagged.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

class TransactionSearchSingleRequest extends TransactionSearchRequest2 {
    public TransactionSearchSingleRequest(Transport transport) {
        super(transport, 0, null, null);
    }

    @Override
    protected void generateOutcome() {
        commerceItemList = new ArrayList<>();
        commerceItemList.add(constructTransactionSearchResultFromResponse(this.transactionResponse));
    }

    @Override
    @JsonIgnore
    public byte[] getContent() {
        return null;
    }
}
