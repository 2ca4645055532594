package com.fenterio.commerce;

/**
 * Callbacks of a search on the gateway for the transaction to negate.
 */
public interface ECLGatewaySearchCallback {
    /**
     * @param searchResult the transaction found, or null when none qualifies
     */
    void searchDone(ECLTransactionSearchResult searchResult);

    void searchFailed(ECCError error);
}
