package com.fenterio.terminal.roam;

/**
 * Where the card data came from. Each source is identified by the name of the reader's card type.
 */
public enum RuaCardReadSource {
    MAGSTRIPE("MagneticStripe"),
    EMV_CONTACT("ContactEMV"),
    CONTACTLESS("ContactlessEMV"),
    MANUAL_ENTRY("ManualEntry"),
    UNKNOWN(null);

    private final String id;

    RuaCardReadSource(String id) {
        this.id = id;
    }

    /** An id that names no source gives UNKNOWN. */
    public static RuaCardReadSource getCardSourceById(String id) {
        for (RuaCardReadSource source : values()) {
            if (source.id != null && source.id.equals(id)) {
                return source;
            }
        }
        return UNKNOWN;
    }
}
