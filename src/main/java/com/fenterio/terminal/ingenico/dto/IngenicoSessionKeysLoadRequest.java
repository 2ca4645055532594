package com.fenterio.terminal.ingenico.dto;

/**
 * The MAC and PIN session keys to load into the reader; either may be null.
 */
public class IngenicoSessionKeysLoadRequest {
    private final String macSessionKey;
    private final String pinSessionKey;

    public IngenicoSessionKeysLoadRequest(String macSessionKey, String pinSessionKey) {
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
