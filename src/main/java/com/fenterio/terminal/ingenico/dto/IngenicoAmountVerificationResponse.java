package com.fenterio.terminal.ingenico.dto;

/**
 * The answer to a form (an amount form, a menu); concrete responses subclass it.
 */
public abstract class IngenicoAmountVerificationResponse implements com.fenterio.terminal.ingenico.Response {

    private final String keyId;

    protected IngenicoAmountVerificationResponse(String keyId) {
        this.keyId = keyId;
    }

    /** The key the customer pressed on the amount form. */
    public String getKeyId() {
        return keyId;
    }
}
