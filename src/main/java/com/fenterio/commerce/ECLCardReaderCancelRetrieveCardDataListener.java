package com.fenterio.commerce;

/**
 * Callbacks for cancelling a card data read on the card reader.
 */
public interface ECLCardReaderCancelRetrieveCardDataListener
{
    void cardReaderCancelRetrieveCardDataDidSucceed(ECLCardReaderInterface cardReader);

    void cardReaderCancelRetrieveCardDataDidFail(ECLCardReaderInterface cardReader, ECCError error);
}
