package com.fenterio.commerce;

/**
 * Callbacks for showing a form on the card reader; completion carries the form shown.
 */
public interface ECLCardReaderShowFormListener extends ECLCardReaderOperationListener<ECLCardReaderInterface.Form>
{
}
