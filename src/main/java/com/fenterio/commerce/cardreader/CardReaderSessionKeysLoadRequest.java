/*
 * Immutable pair of MAC and PIN session key strings handed to loadSessionKeys. The constructor
 * does not check either value, so both may be null.
 */
package com.fenterio.commerce.cardreader;

public class CardReaderSessionKeysLoadRequest {

    private final String macSessionKey;
    private final String pinSessionKey;

    public CardReaderSessionKeysLoadRequest(String macSessionKey, String pinSessionKey) {
        this.macSessionKey = macSessionKey;
        this.pinSessionKey = pinSessionKey;
    }

    public String getMacSessionKey() {
        return macSessionKey;
    }

    public String getPinSessionKey() {
        return pinSessionKey;
    }
}
