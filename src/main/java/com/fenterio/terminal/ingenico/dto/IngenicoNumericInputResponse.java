package com.fenterio.terminal.ingenico.dto;

/**
 * The answer to a numeric input (M21); concrete responses subclass it.
 */
public abstract class IngenicoNumericInputResponse implements com.fenterio.terminal.ingenico.Response {

    private final String input;

    protected IngenicoNumericInputResponse(String input) {
        this.input = input;
    }

    /** The digits the customer entered, or null when the input was cancelled on the reader. */
    public String getInput() {
        return input;
    }
}
