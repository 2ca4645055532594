/*
 * Value object for one CAPK: the constructor takes all eight fields as strings, and final fields
 * keep them fixed afterwards.
 */
package com.fenterio.terminal.roam;

/**
 * One certificate authority public key (CAPK) to load into the reader.
 */
public class RuaCapkData {

    /**
     * The RID; in EMV a CA public key is identified by its RID together with its key index.
     */
    private final String rid;
    private final String hashId;
    private final String caPublicKeyIndex;
    private final String signatureId;
    private final String caPublicKey;
    private final String caPublicKeyLength;
    private final String exponent;
    private final String checkSum;

    /**
     * Arguments are stored as given, with no null or format check; since all eight are strings, a
     * swapped argument still compiles, so the order must match.
     */
    public RuaCapkData(String rid, String hashId, String caPublicKeyIndex, String signatureId, String caPublicKey,
                       String caPublicKeyLength, String exponent, String checkSum) {
        this.rid = rid;
        this.hashId = hashId;
        this.caPublicKeyIndex = caPublicKeyIndex;
        this.signatureId = signatureId;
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
