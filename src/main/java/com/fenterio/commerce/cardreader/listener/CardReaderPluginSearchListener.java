package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.cardreader.CardReaderConnectionMethod;

/**
 * Callbacks of a card reader plugin's search for card readers.
 */
public interface CardReaderPluginSearchListener {
    void cardReaderFound(String readerId, CardReaderConnectionMethod connectionMethod);

    void cardReaderSearchDone();
}
