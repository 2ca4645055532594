package com.fenterio.commerce;

/**
 * Callbacks for reading card data on the card reader. A magnetic stripe read completes the
 * operation with its data; an EMV read is reported through cardReaderProvidedEmvData.
 */
public interface ECLCardReaderRetrieveCardDataListener extends ECLCardReaderOperationListener<ECLMagStripeOnlyData>
{
    void cardReaderProvidedEmvData(ECLCardReaderInterface cardReader, ECLEmvCardData data);
}
