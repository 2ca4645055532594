package com.fenterio.terminal.ingenico.dto;

/**
 * The answer to an amount form; concrete responses subclass it.
 */
public abstract class IngenicoAmountVerificationResponse {

    private final String keyId;

    protected IngenicoAmountVerificationResponse(String keyId) {
        this.keyId = keyId;
    }

    /** The key the customer pressed on the amount form. */
    public String getKeyId() {
        return keyId;
    }
}
