package com.fenterio.terminal.ingenico;

/**
 * What a soft reset of the reader (M15) clears, with the id it is sent under.
 */
public enum IngenicoSoftResetType {

    /** Clears the transaction data and goes back to the idle screen. */
    CLEAR_DATA("0"),

    /** Clears only the line items on the display. */
    LINE_ITEMS_RESET("8");

    private final String id;

    IngenicoSoftResetType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
