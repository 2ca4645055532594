/*
 * Turns captured signature data into compressed data and a format code for a signature request,
 * plus an expected flag that Jackson serializes under the name isExpected.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

class SignatureData {
    private static final int MAX_SIGNATURE_LENGTH = 100;

    private final String compressedSignatureData;
    private final String formatCode;

    @JsonProperty("isExpected")
    private boolean expected;

    public SignatureData(ECLSignatureData data) {
        // The compressed data is fetched once, with MAX_SIGNATURE_LENGTH passed as its limit.
        compressedSignatureData = data.getCompressedSignatureData(MAX_SIGNATURE_LENGTH);
        formatCode = toFormatCode(data.getFormat());
    }

    public String getCompressedSignatureData() {
        return compressedSignatureData;
    }

    public String getFormatCode() {
        return formatCode;
    }

    /**
     * Returns this so that the call can be chained after construction.
     */
    SignatureData setExpected(boolean expectedNum) {
        expected = expectedNum;

        return this;
    }

    private String toFormatCode(ECLSignatureData.Format format) {
        // Formats other than JPG and SIG_BIN_2 give "?". A null format throws NullPointerException
        // from the switch.
        switch (format) {
            case JPG: return "JPG";
            case SIG_BIN_2: return "SIG_BIN_2";
            default: return "?";
        }
    }
}
