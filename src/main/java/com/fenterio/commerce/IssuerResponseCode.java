package com.fenterio.commerce;

/**
 * Authorization response codes (EMV tag 8A) used when the host sent none: "00" for an approval,
 * "05" for a decline.
 */
enum IssuerResponseCode {
    DEFAULT_APPROVAL("00"),
    DEFAULT_DECLINE("05");

    private final String code;

    IssuerResponseCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
