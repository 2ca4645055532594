package com.fenterio.commerce;

/**
 * This holds the date string reported for a key update. The value is fixed at construction.
 */
public class ECLCardReaderKeysResult {

    private final String updatedDate;


    public ECLCardReaderKeysResult(String updatedDate) {
        this.updatedDate = updatedDate;
    }


    public String getUpdatedDate() {
        return this.updatedDate;
    }
}
