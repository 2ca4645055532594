/*
 * An immutable value: all eight fields are final and set once by the constructor, with only some
 * of them exposed through getters. Nothing is parsed or checked; the strings are kept exactly as
 * passed.
 */
package com.fenterio.terminal.ingenico;

/**
 * One EMV certification authority public key, as the reader's key files list it; all values are
 * hex or decimal text.
 */
public class IngenicoPublicKeyData {
    private final String rid;
    private final String hashId;
    private final String caPublicKeyIndex;
    private final String digitalSignatureId;
    private final String caPublicKey;
    private final String caPublicKeyLength;
    private final String exponent;
    private final String checkSum;

    /**
     * All eight parameters are Strings, so two swapped arguments still compile; callers must keep
     * this exact order. No null or format check is made, so a null argument gives a null getter
     * result.
     */
    public IngenicoPublicKeyData(String rid, String hashId, String caPublicKeyIndex, String digitalSignatureId,
                                 String caPublicKey, String caPublicKeyLength, String exponent, String checkSum) {
        this.rid = rid;
        this.hashId = hashId;
        this.caPublicKeyIndex = caPublicKeyIndex;
        this.digitalSignatureId = digitalSignatureId;
        this.caPublicKey = caPublicKey;
        this.caPublicKeyLength = caPublicKeyLength;
        this.exponent = exponent;
        this.checkSum = checkSum;
    }

    public String getRid() {
        return rid;
    }

    public String getCaPublicKeyIndex() {
        return caPublicKeyIndex;
    }

    public String getCaPublicKey() {
        return caPublicKey;
    }

    public String getExponent() {
        return exponent;
    }

    public String getCheckSum() {
        return checkSum;
    }
}
