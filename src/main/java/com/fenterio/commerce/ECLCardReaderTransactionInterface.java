package com.fenterio.commerce;

/**
 * A transaction as the card reader handles it: the details the reader works with.
 */
public interface ECLCardReaderTransactionInterface {
    ECLCardReaderTransactionDetails getDetails();
}
