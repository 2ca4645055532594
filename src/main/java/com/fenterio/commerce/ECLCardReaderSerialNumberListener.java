package com.fenterio.commerce;

/**
 * Told the serial number of a card reader once it is connected.
 */
public interface ECLCardReaderSerialNumberListener
{
    void cardReaderSerialNumber(String serialNumber);
}
