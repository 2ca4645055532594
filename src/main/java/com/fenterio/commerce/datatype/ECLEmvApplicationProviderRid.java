package com.fenterio.commerce.datatype;

import java.util.Map;

/**
 * EMV application provider, known by the registered application provider identifier (RID, the
 * first five bytes of an AID). Maestro shares the Mastercard RID and is told apart by its AID
 * prefix.
 */
public enum ECLEmvApplicationProviderRid {
    UNSET(null, null),
    UNKNOWN(null, null),
    VISA("A000000003", null),
    VISA_COMMON_DEBIT("A000000098", null),
    MASTERCARD("A000000004", null),
    MASTERCARD_MAESTRO("A000000004", "A0000000043060"),
    AMEX("A000000025", null),
    DISCOVER("A000000324", null),
    DINERS_DISCOVER("A000000152", null),
    JCB("A000000065", null),
    UNIONPAY("A000000333", null),
    INTERAC("A000000277", null),
    DNA("A000000620", null);

    /** The tags that carry an AID, in the order they are tried. */
    private static final String[] AID_TAGS = { "4F", "84", "9F06" };

    private static final int RID_LENGTH = 10;

    private final String rid;
    private final String aidPrefix;

    ECLEmvApplicationProviderRid(String rid, String aidPrefix) {
        this.rid = rid;
        this.aidPrefix = aidPrefix;
    }

    /**
     * @return the RID of the provider, or null for UNSET and UNKNOWN
     */
    public String getRid() {
        return rid;
    }

    /**
     * The provider whose RID is given, ignoring case; where providers share a RID the brand,
     * declared first, wins. UNKNOWN when none matches, UNSET for null.
     */
    public static ECLEmvApplicationProviderRid getApplicationProviderByRid(String rid) {
        if (rid == null) {
            return UNSET;
        }
        for (ECLEmvApplicationProviderRid provider : values()) {
            if (rid.equalsIgnoreCase(provider.rid)) {
                return provider;
            }
        }
        return UNKNOWN;
    }

    /**
     * The provider of an AID: a variant whose AID prefix it starts with, else the provider of its
     * RID. UNSET for null, UNKNOWN when the AID is too short or not recognised.
     */
    public static ECLEmvApplicationProviderRid determineApplicationProviderByAid(String aid) {
        if (aid == null) {
            return UNSET;
        }
        String upperAid = aid.trim().toUpperCase();
        for (ECLEmvApplicationProviderRid provider : values()) {
            if (provider.aidPrefix != null && upperAid.startsWith(provider.aidPrefix)) {
                return provider;
            }
        }
        if (upperAid.length() < RID_LENGTH) {
            return UNKNOWN;
        }
        return getApplicationProviderByRid(upperAid.substring(0, RID_LENGTH));
    }

    /**
     * Tries the AID tags 4F, 84 and 9F06 in that order; the first that names a known provider
     * wins. A present tag with an unrecognised AID gives UNKNOWN unless a later tag is known.
     * Without any of the tags the result is UNSET.
     */
    public static ECLEmvApplicationProviderRid determineApplicationProviderFromTlvDataMap(Map<String, String> tlvData) {
        ECLEmvApplicationProviderRid result = UNSET;
        if (tlvData == null) {
            return result;
        }
        for (String tag : AID_TAGS) {
            String aid = tlvData.get(tag);
            if (aid == null) {
                aid = tlvData.get(tag.toLowerCase());
            }
            if (aid != null) {
                ECLEmvApplicationProviderRid value = determineApplicationProviderByAid(aid);
                if (value == UNSET || value == UNKNOWN) {
                    result = UNKNOWN;
                } else {
                    return value;
                }
            }
        }
        return result;
    }
}
