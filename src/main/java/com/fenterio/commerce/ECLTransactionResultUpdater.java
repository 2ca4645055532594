package com.fenterio.commerce;

/**
 * Updates each result of a transaction search before it is handed to the caller.
 */
public interface ECLTransactionResultUpdater {
    void updateSearchResult(ECLTransactionSearchResult result);
}
