package com.fenterio.commerce.datatype;

/**
 * Enum of card brands to which the terminal may map cards
 *
 */
public enum ECLCardBrand {
    /**
     * Unset object
     */
    UNSET('-', "-", "-"),
    /**
     * Unknown card brand
     */
    UNKNOWN('-', "-", "-"),
    /**
     * Visa
     */
    VISA('4', "A0000000031010", "A0000000980840"),
    /**
     * Mastercard
     */
    MASTERCARD('5', "A0000000041010", "A0000000042203"),
    /**
     * American Express
     */
    AMERICAN_EXPRESS('3', "A00000002501", "A00000002504"),
    /**
     * Discover
     */
    DISCOVER('6', "A0000001523010", "A0000001524010"),
    /**
     * China Unionpay
     */
    CUP('6', "-", "-"), // Always starts with 6
    /**
     * JCB
     */
    JCB('3', "-", "-"), // Ranges from 3528 to 3589
    /**
     * DNA
     */
    DNA('-', "-", "-"),
    /**
     * Interac
     */
    INTERAC('-', "-", "-");

    // The leading digit of PAN numbers for cards of this type
    private final char panLeadingDigit;
    // Visa, Discover and Mastercard have different AID when US common Debit (aka Global Network) applicaitons are
    // supported. This field is prefix of AID for these three cards.
    private final String globalNetworkAidPrefix;
    // Same as globalNetworkAidPrefix except this field is for US common Debit type applications.
    private final String usCommonDebitAidPrefix;

    /**
     * Brands with no single leading digit or AID prefix carry '-' and "-".
     */
    ECLCardBrand(char panLeadingDigit, String globalNetworkAidPrefix, String usCommonDebitAidPrefix) {
        this.panLeadingDigit = panLeadingDigit;
        this.globalNetworkAidPrefix = globalNetworkAidPrefix;
        this.usCommonDebitAidPrefix = usCommonDebitAidPrefix;
    }

    /**
     * @return AID Prefix for this card brand for Global Network applications.
     */
    public String getGlobalNetworkAidPrefix() {
        return globalNetworkAidPrefix;
    }

    /**
     * @return AID prefix for this card brand for US Common Debit applications.
     */
    public String getUsCommonDebitAidPrefix() { return usCommonDebitAidPrefix; }

    /**
     * Given a PAN, check if the PAN is a Visa or Discover card, which may use the Global Network app.
     */
    public static boolean isVisaOrDiscover(String pan) {
        // A PAN that isNullOrEmpty rejects counts as neither brand.
        if (ECLStringUtil.isNullOrEmpty(pan, true)) {
            return false;
        }

        char ch = pan.charAt(0);
        // Only the first character is tested. CUP also leads with '6', so its PANs pass as well.
        return ch == VISA.panLeadingDigit || ch == DISCOVER.panLeadingDigit;
    }

    /**
     * Given an EMV application provider RID, find the card brand corresponding to the RID, or UNKNOWN if there
     * is no mapping.
     */
    public static ECLCardBrand getCardBrandFromEmvApplicationProvider(ECLEmvApplicationProviderRid rid) {
        if (rid == null) {
            return UNKNOWN;
        }

        // Several RIDs fold onto one brand, such as the common-debit and Maestro variants. A null
        // RID, or one without a case, gives UNKNOWN.
        switch (rid) {
            case VISA:
            case VISA_COMMON_DEBIT:
                return VISA;
            case AMEX:
                return AMERICAN_EXPRESS;
            case DISCOVER:
            case DINERS_DISCOVER:
                return DISCOVER;
            case MASTERCARD:
            case MASTERCARD_MAESTRO:
                return MASTERCARD;
            case JCB:
                return JCB;
            case UNIONPAY:
                return CUP;
            case INTERAC:
                return INTERAC;
            case DNA:
                return DNA;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Given a PAN, find the card brand whose range the PAN falls into
     */
    public static ECLCardBrand getCardBrandFromPan(String pan) {
        if (ECLStringUtil.isNullOrEmpty(pan, true)) {
            return UNKNOWN;
        }

        // Tests run in order and the first match wins. For example, 62 is taken as CUP before any
        // Discover range is checked.
        if (pan.startsWith("4")) {
            return VISA;
        }

        // leadingDigits returns "" for a PAN shorter than asked. "" sorts below every bound and
        // equals none, so such PANs fall through to UNKNOWN.
        String firstTwo = leadingDigits(pan, 2);

        if (firstTwo.startsWith("62")) {
            return CUP;
        }

        if (firstTwo.startsWith("34") || firstTwo.startsWith("37")) {
            return AMERICAN_EXPRESS;
        }

        String firstFour = leadingDigits(pan, 4);

        // Bounds are compared as strings, which matches numeric order because both sides have the
        // same length. For example, "2300" lies between "2221" and "2720".
        if ((firstTwo.compareTo("51") >= 0 && firstTwo.compareTo("55") <= 0)
                || (firstFour.compareTo("2221") >= 0 && firstFour.compareTo("2720") <= 0)) {
            return MASTERCARD;
        }

        // JCB covers 3528 through 3589 inclusive, and no earlier test claims the 35 prefix.
        if (firstFour.compareTo("3528") >= 0 && firstFour.compareTo("3589") <= 0) {
            return JCB;
        }

        String firstThree = leadingDigits(pan, 3);

        // Discover is 65, 644 through 649, or exactly 6011.
        if (firstTwo.compareTo("65") == 0
                || ((firstThree.compareTo("644") >= 0 && firstThree.compareTo("649") <= 0) || firstFour.compareTo("6011") == 0)) {
            return DISCOVER;
        }

        return UNKNOWN;
    }

    /**
     * Gives the first count characters, or "" when the PAN is shorter than count.
     */
    private static String leadingDigits(String pan, int count) {
        if (pan.length() >= count) {
            return pan.substring(0, count);
        }
        return "";
    }

    /**
     * Returns {@link ECLTriState} value representing whether this card brand allows DCC, or unknown, if
     * the brand is unknown or not set.
     */
    public static ECLTriState getCardBrandAllowsDcc(ECLCardBrand cardBrand) {
       if(cardBrand == null) {
           return ECLTriState.UNKNOWN;
       }

       // Only VISA and MASTERCARD allow DCC. UNSET and UNKNOWN fall to the default and give
       // UNKNOWN.
       switch (cardBrand) {
           case VISA:
           case MASTERCARD:
               return ECLTriState.YES;
           case AMERICAN_EXPRESS:
           case DISCOVER:
           case CUP:
           case JCB:
           case DNA:
           case INTERAC:
               return ECLTriState.NO;
           default:
               return ECLTriState.UNKNOWN;
       }
    }
}
