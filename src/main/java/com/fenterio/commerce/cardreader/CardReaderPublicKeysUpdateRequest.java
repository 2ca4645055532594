/*
 * Mutable pair of an EMV public key list and its date string, as taken by updateEmvKeys. The list
 * is stored as the given reference, not copied, so later changes by the caller show through
 * getKeys.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLPublicKeyData;

import java.util.List;

public class CardReaderPublicKeysUpdateRequest {

    private List<ECLPublicKeyData> keys;
    private String keysDate;

    public CardReaderPublicKeysUpdateRequest(final List<ECLPublicKeyData> keys, final String keysDate) {
        this.keys = keys;
        this.keysDate = keysDate;
    }

    public List<ECLPublicKeyData> getKeys() {
        return keys;
    }

    public void setKeys(List<ECLPublicKeyData> keys) {
        this.keys = keys;
    }

    public String getKeysDate() {
        return keysDate;
    }

    public void setKeysDate(String keysDate) {
        this.keysDate = keysDate;
    }
}
