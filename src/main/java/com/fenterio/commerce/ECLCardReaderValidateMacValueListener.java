package com.fenterio.commerce;

/**
 * Callbacks for validating a MAC value on the card reader; completion tells whether it is valid.
 */
public interface ECLCardReaderValidateMacValueListener extends ECLCardReaderOperationListener<Boolean>
{
}
