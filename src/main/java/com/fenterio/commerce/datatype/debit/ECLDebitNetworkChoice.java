package com.fenterio.commerce.datatype.debit;

/**
 * DebitNetworkChoice is used to determine the way preferences for
 * selecting a Debit Network for routing transactions
 * are stored in {@link ECLDebitNetworkPreferences}.
 */
public enum ECLDebitNetworkChoice {

    /**
     * Routing preference is not set
     */
    UNSET,

    /**
     * No preference specified
     */
    NO_PREFERENCE,

    /**
     * US Common Debit Network has been selected
     */
    US_COMMON_DEBIT,

    /**
     * Global network has been selected
     */
    GLOBAL_NETWORK;

    /**
     * Helper method to interpret the textual representation of debit network choice.
     *
     * @param debitNetworkChoiceText  the representation of debit network choice in String
     * @return  The debit network selected or UNSET if the value is null or unknown
     */
    public static ECLDebitNetworkChoice fromString(String debitNetworkChoiceText) {
        if (debitNetworkChoiceText != null) {
            // Matching ignores case and accepts both the short alias and the constant name. Any
            // other text, such as "us common", falls through to UNSET.
            switch (debitNetworkChoiceText.toLowerCase()) {
                case "common":
                case "us_common_debit":
                    return US_COMMON_DEBIT;
                case "no_preference":
                case "none":
                    return NO_PREFERENCE;
                case "global":
                case "global_network":
                    return GLOBAL_NETWORK;
                default:
                    return UNSET;
            }
        }
        return UNSET;
    }

    /**
     * NO_PREFERENCE counts as not set here, although ECLDebitNetworkPreferences.hasPreference
     * treats it as set.
     */
    public static boolean isPreferenceSet(ECLDebitNetworkChoice preference) {
        return preference != null && preference != UNSET && preference != NO_PREFERENCE;
    }
}
