package com.fenterio.terminal.ingenico.dto;

/**
 * A PIN session key to load into the reader, encrypted under its master key (hex text).
 */
public class IngenicoPinSessionKeyLoadRequest {
    private final String sessionKey;

    public IngenicoPinSessionKeyLoadRequest(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
