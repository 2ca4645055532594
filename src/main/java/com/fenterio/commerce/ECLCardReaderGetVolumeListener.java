package com.fenterio.commerce;

/**
 * Callbacks for reading the volume of the card reader.
 */
public interface ECLCardReaderGetVolumeListener extends ECLCardReaderOperationListener<com.fenterio.commerce.datatype.ECLVolumeLevel>
{
}
