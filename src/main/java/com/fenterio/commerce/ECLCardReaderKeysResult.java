package com.fenterio.commerce;

/**
 * This holds the date string reported for a key update. The value is fixed at construction.
 */
public class ECLCardReaderKeysResult {

    /**
     * The result of a key update that did not take place: it has no updated date.
     */
    public static final ECLCardReaderKeysResult FAILED = new ECLCardReaderKeysResult(null);

    private final String updatedDate;


    public ECLCardReaderKeysResult(String updatedDate) {
        this.updatedDate = updatedDate;
    }


    public String getUpdatedDate() {
        return this.updatedDate;
    }
}
