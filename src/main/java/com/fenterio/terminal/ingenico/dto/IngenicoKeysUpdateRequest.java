package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

import java.util.List;

/**
 * New EMV certification authority public keys for the reader, with the date of the key set.
 */
public class IngenicoKeysUpdateRequest {
    private List<IngenicoPublicKeyData> keys;
    private String emvKeyDate;

    public List<IngenicoPublicKeyData> getKeys() {
        return keys;
    }

    public void setKeys(List<IngenicoPublicKeyData> keys) {
        this.keys = keys;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }
}
