package com.fenterio.commerce;

/**
 * Callbacks for reading the attributes of an initialized card reader.
 */
public interface ECLCardReaderGetAttributesForInitializedCardReaderListener
{
    void cardReaderGetAttributesForInitializedCardReaderSuccess(ECLCardReaderInterface cardReader, ECLCardReaderAttributes cardReaderAttributes);

    void cardReaderGetAttributesForInitializedCardReaderError(ECLCardReaderInterface cardReader, ECCError error);
}
