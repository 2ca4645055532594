// Stand-in for the ROAM reader SDK's EMVTagHelper: reading of EMV tag values.
package com.valnetia.roamreaderunifiedapi.utils;

public class EMVTagHelper {
    /** The cryptogram type held in the top two bits of tag 9F27. */
    public enum CryptogramInformationData {
        AAC, TC, ARQC, RFU
    }

    /** "40" gives TC, "80" ARQC, "00" AAC; null or non-hex gives null. */
    public static CryptogramInformationData getCryptogramInformationDataEnum(String cid) {
        if (cid == null || cid.isEmpty()) {
            return null;
        }
        try {
            return CryptogramInformationData.values()[(Integer.parseInt(cid, 16) >> 6) & 0x03];
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
