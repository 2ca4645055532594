package com.fenterio.terminal.ingenico.dto;

/**
 * The outcome of a keys update: the date of the key set now on the reader.
 */
public class IngenicoKeysUpdateResponse {
    private String updatedDate;

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
