package com.fenterio.commerce.datatype;

/**
 * Card entry capability of the point of sale, with the gateway's POS mode code
 */
public enum ECLPosEntryCapability {
    EMV_CHIP_CONTACT_ONLY("04"),
    EMV_CHIP_DUAL_INTERFACE("05");

    private final String code;

    ECLPosEntryCapability(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
