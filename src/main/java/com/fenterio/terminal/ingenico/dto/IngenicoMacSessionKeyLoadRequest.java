package com.fenterio.terminal.ingenico.dto;

/**
 * A MAC session key to load into the reader, encrypted under its master key (hex text).
 */
public class IngenicoMacSessionKeyLoadRequest {
    private final String sessionKey;

    public IngenicoMacSessionKeyLoadRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
