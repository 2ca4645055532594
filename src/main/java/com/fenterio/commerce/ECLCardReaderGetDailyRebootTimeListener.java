package com.fenterio.commerce;

/**
 * Callbacks for reading the daily reboot time of the card reader.
 */
public interface ECLCardReaderGetDailyRebootTimeListener extends ECLCardReaderOperationListener<com.fenterio.commerce.datatype.ECLTime>
{
}
