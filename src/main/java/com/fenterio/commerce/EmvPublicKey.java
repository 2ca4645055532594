/*
 * JSON model of an EMV public key with five string fields; isValid requires all five to pass the
 * non-empty check, and createCommercePublicKeyData converts only a valid key and returns null
 * otherwise.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class EmvPublicKey {
    @JsonProperty("rid")
    private String rid;
    public String getRid() { return rid; }
    @JsonProperty("index")
    private String index;
    public String getIndex() { return index; }
    @JsonProperty("modulus")
    private String modulus;
    public String getModulus() { return modulus; }
    @JsonProperty("exponent")
    private String exponent;
    public String getExponent() { return exponent; }
    @JsonProperty("checksum")
    private String checksum;
    public String getChecksum() { return checksum; }

    public boolean isValid() {
        return !ECLStringUtil.isNullOrEmpty(rid, true) &&
                !ECLStringUtil.isNullOrEmpty(index, true) &&
                !ECLStringUtil.isNullOrEmpty(modulus, true) &&
                !ECLStringUtil.isNullOrEmpty(exponent, true) &&
                !ECLStringUtil.isNullOrEmpty(checksum, true);
    }

    public ECLPublicKeyData createCommercePublicKeyData() {
        if (this.isValid()) {
            // The four nulls fill the ECLPublicKeyData arguments this model has no data for; rid,
            // index, modulus, exponent and checksum must stay in this constructor order.
            return new ECLPublicKeyData(rid, null, index, null, modulus, null, exponent, checksum);
        }

        return null;
    }
}
