// Stand-in for the ROAM reader SDK's PublicKey: a certificate authority public key (CAPK) sent to the reader.
package com.valnetia.roamreaderunifiedapi.data;

public class PublicKey {
    public final String rid;
    public final String index;
    public final String modulus;
    public final String exponent;
    public final String checksum;

    public PublicKey(String rid, String index, String modulus, String exponent, String checksum) {
        this.rid = rid;
        this.index = index;
        this.modulus = modulus;
        this.exponent = exponent;
        this.checksum = checksum;
    }
}
