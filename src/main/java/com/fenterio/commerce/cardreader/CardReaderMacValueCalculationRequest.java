/*
 * Carries the bytes to be MACed, with an optional session key and key index and a flag saying
 * whether the data is already encoded. Once the calculation is done, the holder can wipe the data.
 */
package com.fenterio.commerce.cardreader;

import java.util.Arrays;

public class CardReaderMacValueCalculationRequest {

     private final byte[] macData;
     private String sessionKey;
     private int macKeyIndex;
     private final boolean dataPreEncoded;

    public CardReaderMacValueCalculationRequest(byte[] macData, boolean dataPreEncoded) {
        // -1 marks that no MAC key index was given, and the session key stays null in this form.
        this.macKeyIndex = -1;
        this.macData = macData;
        this.dataPreEncoded = dataPreEncoded;
    }

    public CardReaderMacValueCalculationRequest(byte[] macData, String sessionKey, int macKeyIndex, boolean dataPreEncoded) {
        this.macData = macData;
        this.sessionKey = sessionKey;
        this.macKeyIndex = macKeyIndex;
        this.dataPreEncoded = dataPreEncoded;
    }

    public byte[] getMacData() {
        return macData;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getMacKeyIndex() {
        return macKeyIndex;
    }

    public boolean isDataPreEncoded() {
        return dataPreEncoded;
    }

    /**
     * Zeroes the stored array in place, and that array is the caller's own reference, not a copy.
     * After this call getMacData returns the same array filled with 0x00. A null array is skipped.
     */
    public void cleanupMacData() {
        if (macData != null) {
            Arrays.fill(macData, (byte) 0x00);
        }
    }
}
