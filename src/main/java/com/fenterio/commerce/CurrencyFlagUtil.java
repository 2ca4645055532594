/*
 * Turns a three-letter currency code into a flag emoji by treating its first two letters as a
 * country code, and returns null when that prefix is not a known country.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CurrencyFlagUtil {

    // Each letter of the country code becomes a regional indicator symbol (a surrogate pair)
    private static final char highSurrogate = '\uD83C';
    /**
     * Offset chosen so that adding an uppercase letter yields its low surrogate; 'A' maps to DDE6
     * hex, the first regional indicator.
     */
    private static final char lowSurrogate  = (char)('\uDDE6' - 'A');

    private static final Set<String> isoCountryCodes = new HashSet<>(Arrays.asList(Locale.getISOCountries()));

    static {
        // EU is added so codes that start with it, such as EUR, also get a flag.
        isoCountryCodes.add("EU");
    }

    public static String getUnicodeFlagForCurrency(String currencyCode) {
        String result = null;

        // A null code, or any length other than three, returns null. For example, "USD" gives
        // "US", and each of its two letters becomes one surrogate pair.
        if (currencyCode != null && (currencyCode.length() == 3)) {
            String twoDigitCountryCode = currencyCode.substring(0, 2);
            if (!isoCountryCodes.contains(twoDigitCountryCode)) {
                return null;
            }

            char[] flagArray = new char[4];
            flagArray[0] = highSurrogate; 
            flagArray[1] = (char)(twoDigitCountryCode.charAt(0) + lowSurrogate);
            flagArray[2] = highSurrogate; 
            flagArray[3] = (char)(twoDigitCountryCode.charAt(1) + lowSurrogate);

            result = new String(flagArray);
        }

        return result;
    }
}
