package com.fenterio.commerce;

/**
 * Callbacks for setting the volume of the card reader.
 */
public interface ECLCardReaderSetVolumeListener extends ECLCardReaderOperationListener<ECLTransactionProgress>
{
}
