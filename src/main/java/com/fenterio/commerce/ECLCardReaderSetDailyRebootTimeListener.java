package com.fenterio.commerce;

/**
 * Callbacks for setting the daily reboot time of the card reader.
 */
public interface ECLCardReaderSetDailyRebootTimeListener extends ECLCardReaderOperationListener<String>
{
}
