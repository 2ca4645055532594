package com.fenterio.commerce;

/**
 * The {@code ECLPublicKeyData} class represents the details of a public key,
 * including the CA Public Key itself.
 */
public class ECLPublicKeyData {
    /**
     * All fields are kept as strings exactly as set; no hex decoding, length or checksum
     * verification is done here.
     */
    private String rId;
    private String hashId;
    private String cAPublicKeyIndex;
    private String digitalSignatureId;
    private String cAPublicKey;
    /**
     * The byte length is held as text, not a number, so comparing it with the key needs parsing by
     * the caller.
     */
    private String cAPublicKeyLength;
    private String exponent;
    private String checkSum;

    /**
     * Leaves every field null until the setters fill them.
     */
    public ECLPublicKeyData() {
        super();
    }

    /**
     * A Constructor with a reduced set of parameters for general-purpose public
     * key definition.
     * 
     * @param rId
     *            : The registration identifier for the key
     * @param cAPublicKeyIndex
     *            : The (one byte) hexadecimal number type indicator of the CA
     *            Public Key
     * @param cAPublicKey
     *            : The binary value of the CA Public Key
     * @param exponent
     *            : The binary value of the CA Public Key Exponent
     * @param checkSum
     *            : The binary value of the CA Public Key hash ("checksum"
     *            value)
     */
    public ECLPublicKeyData(String rId, String cAPublicKeyIndex, String cAPublicKey, String exponent, String checkSum) {
        // Fills the detailed form with null hashId, digitalSignatureId and cAPublicKeyLength;
        // those read as null until set.
        this(rId, null, cAPublicKeyIndex, null, cAPublicKey, null, exponent, checkSum);
    }

    /**
     * A Constructor for detailed public key definition.
     * 
     * @param rId
     *            : The registration identifier for the key
     * @param hashId
     *            : The hexadecimal number type indicator of the one way hash
     *            function
     * @param cAPublicKeyIndex
     *            : The (one byte) hexadecimal number type indicator of the CA
     *            Public Key
     * @param digitalSignatureId
     *            : The hexadecimal number type indicator of the asymmetric key
     *            algorithm
     * @param cAPublicKey
     *            : The binary value of the CA Public Key
     * @param cAPublicKeyLength
     *            : The byte length of the CA Public Key
     * @param exponent
     *            : The binary value of the CA Public Key Exponent
     * @param checkSum
     *            : The binary value of the CA Public Key hash ("checksum"
     *            value)
     */
    public ECLPublicKeyData(String rId, String hashId, String cAPublicKeyIndex, String digitalSignatureId, String cAPublicKey,
            String cAPublicKeyLength, String exponent, String checkSum) {
        super();
        this.rId = rId;
        this.hashId = hashId;
        this.cAPublicKeyIndex = cAPublicKeyIndex;
        this.digitalSignatureId = digitalSignatureId;
        this.cAPublicKey = cAPublicKey;
        this.cAPublicKeyLength = cAPublicKeyLength;
        this.exponent = exponent;
        this.checkSum = checkSum;
    }

    /**
     * Get the registration identifier for the key.
     * 
     * @return The registration identifier for the key
     */
    public String getrId() {
        // Getters and setters are plain: no copying or validation, and null is accepted.
        return rId;
    }

    /**
     * Set the registration identifier for the key.
     * 
     * @param rId
     *            The registration identifier for the key
     */
    public void setrId(String rId) {
        this.rId = rId;
    }

    /**
     * Get the hexadecimal number type indicator of the one way hash function.
     * 
     * @return The hexadecimal number type indicator of the one way hash
     *         function
     */
    public String getHashId() {
        return hashId;
    }

    /**
     * Set the hexadecimal number type indicator of the one way hash function.
     * 
     * @param hashId
     *            The hash function indicator
     */
    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    /**
     * Get the (one byte) hexadecimal number type indicator of the CA Public
     * Key.
     * 
     * @return The (one byte) hexadecimal number type indicator of the CA
     *         Public Key
     */
    public String getcAPublicKeyIndex() {
        return cAPublicKeyIndex;
    }

    /**
     * Set the (one byte) hexadecimal number type indicator of the CA Public
     * Key.
     * 
     * @param cAPublicKeyIndex
     *            The CA Public Key index
     */
    public void setcAPublicKeyIndex(String cAPublicKeyIndex) {
        this.cAPublicKeyIndex = cAPublicKeyIndex;
    }

    /**
     * Get the hexadecimal number type indicator of the asymmetric key
     * algorithm.
     * 
     * @return The hexadecimal number type indicator of the asymmetric key
     *         algorithm
     */
    public String getDigitalSignatureId() {
        return digitalSignatureId;
    }

    /**
     * Set the hexadecimal number type indicator of the asymmetric key
     * algorithm.
     * 
     * @param digitalSignatureId
     *            The asymmetric key algorithm indicator
     */
    public void setDigitalSignatureId(String digitalSignatureId) {
        this.digitalSignatureId = digitalSignatureId;
    }

    /**
     * Get the binary value of the CA Public Key.
     * 
     * @return The binary value of the CA Public Key
     */
    public String getcAPublicKey() {
        return cAPublicKey;
    }

    /**
     * Set the binary value of the CA Public Key.
     * 
     * @param cAPublicKey
     *            The CA Public Key
     */
    public void setcAPublicKey(String cAPublicKey) {
        // Nothing ties the key to cAPublicKeyLength or checkSum; updating one leaves the others as
        // they were.
        this.cAPublicKey = cAPublicKey;
    }

    /**
     * Get the byte length of the CA Public Key.
     * 
     * @return The byte length of the CA Public Key
     */
    public String getcAPublicKeyLength() {
        return cAPublicKeyLength;
    }

    /**
     * Set the byte length of the CA Public Key.
     * 
     * @param cAPublicKeyLength
     *            The CA Public Key length
     */
    public void setcAPublicKeyLength(String cAPublicKeyLength) {
        this.cAPublicKeyLength = cAPublicKeyLength;
    }

    /**
     * Get the binary value of the CA Public Key Exponent.
     * 
     * @return The binary value of the CA Public Key Exponent.
     */
    public String getExponent() {
        return exponent;
    }

    /**
     * Set the binary value of the CA Public Key Exponent.
     * 
     * @param exponent
     *            The CA Public Key Exponent
     */
    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    /**
     * Get the binary value of the CA Public Key hash ("checksum" value).
     * 
     * @return The binary value of the CA Public Key hash ("checksum"
     *         value)
     */
    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Set the binary value of the CA Public Key hash ("checksum" value).
     * 
     * @param checkSum
     *            The checksum
     */
    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
