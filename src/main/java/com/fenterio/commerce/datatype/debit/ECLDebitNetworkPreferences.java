package com.fenterio.commerce.datatype.debit;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * DebitNetworkPreferences hold {@link ECLDebitNetworkChoice} settings
 * for the supported card brands.
 */
public class ECLDebitNetworkPreferences {

    /**
     * Holds debit network choice preferences for card brands.
     * Only brands with a preference other than UNSET are stored.
     */
    @JsonProperty("preferences")
    private final HashMap<ECLCardBrand, ECLDebitNetworkChoice> preferences = new HashMap<>();

    /**
     * Sets a debit network user preference for specific card brand requested.
     * @param brand     The {@link ECLCardBrand } to be set
     * @param choice    The related {@link ECLDebitNetworkChoice}
     * @return          true if given preference was successfully set otherwise false if given card brand is not supported
     */
    public boolean setPreference(ECLCardBrand brand, ECLDebitNetworkChoice choice) {

        // Unsupported brands, including null, are rejected before any change is made, so the map
        // never holds them.
        if (!isCardBrandSupported(brand)) {
            return false;
        }

        // Null or UNSET removes the entry instead of storing it, so setPreference never puts UNSET
        // into the map.
        if (choice == null || choice == ECLDebitNetworkChoice.UNSET) {
            this.preferences.remove(brand);
        } else {
            this.preferences.put(brand, choice);
        }

        return true;
    }

    /**
     * Returns the preference given card brand is set to.
     * @param brand     {@link ECLCardBrand} of which preference requested for
     * @return          {@link ECLDebitNetworkChoice}
     *                  Returned value is UNSET if preference for given card brand was not set
     */
    public ECLDebitNetworkChoice getPreference(ECLCardBrand brand) {
        // An absent brand reads as UNSET, so callers never receive null.
        ECLDebitNetworkChoice choice = preferences.get(brand);
        return choice != null ? choice : ECLDebitNetworkChoice.UNSET;
    }

    /**
     * Returns true if given card brand uses US Common Debit Network for transaction routing
     * @param brand     {@link ECLCardBrand} to check preferece for
     * @return          true if US Common Debit Network has been specifically set for given card brand otherwise false
     */
    public boolean isUsCommonDebitPreferred(ECLCardBrand brand) {
        // Compares the stored value directly, so a brand with no entry gives false.
        return preferences.get(brand) == ECLDebitNetworkChoice.US_COMMON_DEBIT;
    }

    /**
     * Returns true if given card brand use Global Network for transaction routing
     * @param brand     {@link ECLCardBrand} to check preference for
     * @return          true if Global Network has been specifically set for given card brand otherwise false
     */
    public boolean isGlobalNetworkPreferred( ECLCardBrand brand) {
        return preferences.get(brand) == ECLDebitNetworkChoice.GLOBAL_NETWORK;
    }

    /**
     * Returns true if there is NO_PREFERENCE defined for card brand
     * @param brand   {@link ECLCardBrand} to check preference for
     * @return        true if card brand preference has been set to NO_PREFERENCE
     */
    public boolean noPreferredDebitNetwork(ECLCardBrand brand) {
        return preferences.get(brand) == ECLDebitNetworkChoice.NO_PREFERENCE;
    }

    /**
     * Returns true if given brand has preference set
     * @param brand     {@link ECLCardBrand} to check preference for
     * @return          true if preference is set for given card brand otherwise false
     */
    public boolean hasPreference(ECLCardBrand brand) {
        // NO_PREFERENCE counts as a preference here, unlike ECLDebitNetworkChoice.isPreferenceSet.
        ECLDebitNetworkChoice choice = preferences.get(brand);
        return choice != null && choice != ECLDebitNetworkChoice.UNSET;
    }

    /**
     * Returns true if there is no preferences set for any card brand
     * @return true when preferences object is empty otherwise false
     */
    public boolean isEmpty() {

        // A brand set to NO_PREFERENCE makes this false, since that choice is stored as an entry.
        return preferences.isEmpty();
    }

    /**
     * Helper method for checking if card brand is supported debit network choice is set for
     *
     * @param brand  {@link ECLCardBrand} to be checked
     * @return       true if card brand supports setting debit network choice, otherwise false
     */
    public boolean isCardBrandSupported(ECLCardBrand brand) {

        // This list decides which brands setPreference accepts. A brand missing here can never
        // hold a choice.
        return brand == ECLCardBrand.VISA || brand == ECLCardBrand.MASTERCARD || brand == ECLCardBrand.DISCOVER ||
                brand == ECLCardBrand.AMERICAN_EXPRESS || brand == ECLCardBrand.CUP;
    }

}
