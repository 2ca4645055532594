package com.fenterio.commerce;

/**
 * Callbacks for loading session keys into the card reader; completion carries a message.
 */
public interface ECLCardReaderLoadSessionKeysListener extends ECLCardReaderOperationListener<String>
{
}
