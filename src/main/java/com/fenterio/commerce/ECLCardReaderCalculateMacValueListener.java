package com.fenterio.commerce;

/**
 * Callbacks for calculating a MAC value on the card reader.
 */
public interface ECLCardReaderCalculateMacValueListener
{
    void cardReaderCalculatedMacValue(ECLCardReaderInterface cardReader, ECLMacValueData macValueData);

    void cardReaderCalculateMacValueError(ECLCardReaderInterface cardReader, ECCError error);

    void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);
}
