package com.fenterio.commerce;

import java.util.List;

/**
 * Callbacks for a terminal management system (TMS) update of the card reader.
 */
public interface ECLTmsUpdateListener
{
    void started(ECLTransactionProgress progress);

    void progress(ECLTransactionProgress progress);

    void completed(boolean success, ECLTransactionProgress progress, ECCError error);

    void shouldSetCardReaderToUse(List<String> availableCardReaders);

    void selectedCardReader(String selectedCardReader);
}
