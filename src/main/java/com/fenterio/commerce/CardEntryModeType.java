package com.fenterio.commerce;

/**
 * How a card was entered, as the gateway reports it in a search result's ssl_entry_mode.
 */
enum CardEntryModeType {
    KEYED("KEYED"),
    SWIPED("SWIPED"),
    CHIP("CHIP"),
    CONTACTLESS("CONTACTLESS");

    private final String text;

    CardEntryModeType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matches case-insensitively on the gateway text; null or unmatched text throws.
     */
    public static CardEntryModeType fromText(String s) throws IllegalArgumentException {
        if (s != null) {
            for (CardEntryModeType type : CardEntryModeType.values()) {
                if (s.equalsIgnoreCase(type.text)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("No CardEntryModeType constant with text " + s + " found");
    }
}
