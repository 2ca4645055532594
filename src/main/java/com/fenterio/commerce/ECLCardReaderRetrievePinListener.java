package com.fenterio.commerce;

/**
 * Callbacks for retrieving a PIN on the card reader.
 */
public interface ECLCardReaderRetrievePinListener extends ECLCardReaderOperationListener<ECLCardReaderPin>
{
}
