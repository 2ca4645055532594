package com.fenterio.commerce;

/**
 * Receives either the BIN lookup result or the error of a BIN lookup.
 */
interface BinLookupCallback {
    void onBinLookup(ECLBinLookupResult result);

    void onError(ECCError error);
}
