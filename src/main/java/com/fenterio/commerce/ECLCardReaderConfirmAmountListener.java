package com.fenterio.commerce;

/**
 * Callbacks for asking the cardholder to confirm an amount on the card reader.
 */
public interface ECLCardReaderConfirmAmountListener extends ECLCardReaderOperationListener<ECLCardReaderAmountConfirmationResult>
{
}
