package com.fenterio.commerce;

/**
 * Callbacks for setting the time zone offset of the card reader.
 */
public interface ECLCardReaderSetTimeZoneOffsetFromUTCListener extends ECLCardReaderOperationListener<ECLTransactionProgress>
{
}
