/*
 * Maps internal result codes to their string codes. A lookup table built once at class load lets
 * fromCode turn a received code back into its constant.
 */
package com.fenterio.commerce;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal result codes
 */
enum CommerceResultCode {
    UNSET(null),
    UNKNOWN(""),
    MAC_VALIDATION_FAILED("88");

    private String code;
    private static final Map<String, CommerceResultCode> codeLookup = new HashMap<>();

    static {
        for (CommerceResultCode i : EnumSet.allOf(CommerceResultCode.class)) {
            codeLookup.put(i.getCode(), i);
        }
    }

    CommerceResultCode(String code){
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * A null code returns UNSET, since HashMap accepts a null key; any unlisted code, such as
     * "05", falls back to UNKNOWN.
     */
    public static CommerceResultCode fromCode(String code) {
        if (codeLookup.containsKey(code)) {
            return codeLookup.get(code);
        }
        else {
            return UNKNOWN;
        }
    }
}
