package com.fenterio.commerce;

/**
 * An updater that leaves every result as it is; subclasses override what they change.
 */
public class ECLTransactionResultUpdaterDefaultImpl implements ECLTransactionResultUpdater {
    @Override
    public void updateSearchResult(ECLTransactionSearchResult result) {
    }
}
