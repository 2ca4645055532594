package com.fenterio.commerce;

/**
 * An extension of the ECLDeviceOperationListener interface for operations of a card reader. The
 * Result parameter is specific to the operation.
 */
public interface ECLCardReaderOperationListener<Result> extends ECLDeviceOperationListener<ECLCardReaderInterface, Result>
{
}
