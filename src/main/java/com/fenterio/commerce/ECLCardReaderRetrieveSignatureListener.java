package com.fenterio.commerce;

/**
 * Callbacks for capturing a signature on the card reader.
 */
public interface ECLCardReaderRetrieveSignatureListener extends ECLCardReaderOperationListener<ECLSignatureData>
{
}
