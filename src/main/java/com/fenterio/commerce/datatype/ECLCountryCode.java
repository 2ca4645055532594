package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * Country codes with their ISO 3166-1 codes and currency. UNSET and UNKNOWN are placeholders with
 * no currency, so getCurrencyCode returns null for them.
 */
public enum ECLCountryCode implements Serializable {
    UNSET("UNSET", "", "Unset Country Code", "UNSET", null),
    UNKNOWN("UNKNOWN", "---", "Unknown Country Code", "UNKNOWN", null),
    /**
     * Arguments run alpha-3, numeric, English name, alpha-2, currency, which is not the order of
     * the getters. US gets alpha-3 "USA" and alpha-2 "US".
     */
    US("USA", "0840", "United States of America", "US", ECLCurrencyCode.USD),
    CA("CAN", "0124", "Canada", "CA", ECLCurrencyCode.CAD);

    private final String isoAlpha3Code;
    private final String isoNumericCode;
    private final String isoEnglishShortName;
    private final String isoAlpha2Code;
    private final ECLCurrencyCode currencyCode;

    private ECLCountryCode(String isoAlpha3Code, String isoNumericCode,
                           String isoEnglishShortName, String isoAlpha2Code, ECLCurrencyCode currencyCode) {
        this.isoAlpha3Code = isoAlpha3Code;
        this.isoNumericCode = isoNumericCode;
        this.isoEnglishShortName = isoEnglishShortName;
        this.isoAlpha2Code = isoAlpha2Code;
        this.currencyCode = currencyCode;
    }

    /*
     * ISO 3166 uses three coding schemes:
            ISO 3166-1 alpha-2: two-letter country codes which are used most widely, notably for the Internet
            ISO 3166-1 alpha-3: three-letter country codes which allow a better visual association with the country names
            ISO 3166-1 numeric: three-digit country codes which are identical to those developed and maintained by the UNSD.
            Numeric codes are used in the ISO 3166-2 system for the subdivision codes of one country.
     */

    /**
     * Return a country code name (short form) that is consistent with the ISO 3166-1 alpha-2 standard
     *
     * @return The country code (short form)
     */
    public String getIsoAlpha2Code() {
        return isoAlpha2Code;
    }

    /**
     * Return a country code name (long form) that is consistent with the ISO 3166-1 alpha-3 standard
     *
     * @return The country code (long form)
     */
    public String getIsoAlpha3Code() {
        return isoAlpha3Code;
    }

    /**
     * Return a country code name (numeric) that is consistent with the ISO 3166-1 numeric standard
     *
     * @return The country code (numeric)
     */
    public String getIsoNumericCode() {
        return isoNumericCode;
    }

    /**
     * Return the English name of the country.
     *
     * @return The English name of the country
     */
    public String getIsoEnglishShortName() {
        return isoEnglishShortName;
    }

    /**
     * Returns the ECLCurrencyCode corresponding to the ECLCountryCode.
     *
     * @return The ECLCurrencyCode corresponding to the ECLCountryCode.
     */
    public ECLCurrencyCode getCurrencyCode(){
        return currencyCode;
    }

    /**
     * Returns the ECLCountryCode enumeration that matches the provided string value.
     * (It does a case-insensitive search.
     *
     * @param local The string value to compare with the enumerations.
     *
     * @return A ECLCountryCode enumeration value that matches the provided string.
     *         Returns the ISO 3166-1 Unknown ECLCountryCode value if no enumeration is a match.
     */
    public static ECLCountryCode getCountryCodeFromString(String local) {
        ECLCountryCode countryCode;
        try {
            // Matches constant names, not ISO codes: "us" gives US, but "usa" gives UNKNOWN. Null
            // and unmatched input both end in UNKNOWN.
            countryCode = ECLCountryCode.valueOf(local.toUpperCase());
        } catch(Exception e) {
            countryCode = UNKNOWN;
        }
        return countryCode;
    }


    /**
     * Returns the ECLCountryCode enumeration that matches the provided ISO3A string value.
     * (It does a case-insensitive search.
     *
     * @param isoAlpha3 The ISO Alpha 3 string value to compare with the enumerations.
     *
     * @return A ECLCountryCode enumeration value that matches the provided ISO3 string.
     *         Returns the ISO 3166-1 Unknown ECLCountryCode value if no enumeration is a match.
     */
    public static ECLCountryCode getCountryCodeFromIsoAlpha3(String isoAlpha3) {
        if (isoAlpha3 == null ){
            return  UNKNOWN;
        }
        ECLCountryCode countryCode= UNKNOWN;
        // Scans in declaration order and keeps the first match. The placeholders take part, so
        // "unknown" returns UNKNOWN.
        final Iterator<ECLCountryCode > i = EnumSet.allOf(ECLCountryCode.class).iterator();
        while (i.hasNext()) {
            ECLCountryCode ii = i.next();
            if (ii.isoAlpha3Code.compareToIgnoreCase(isoAlpha3) == 0) {
                countryCode = ii;
                break;
            }
        }
        return countryCode;
    }

    /**
     * Returns the ECLCountryCode enumeration that matches the provided ISO code string value.
     * (It does a case-insensitive search.
     *
     * @param iso_code The string value to compare with the enumerations.
     *
     * @return A ECLCountryCode enumeration value that matches the provided ISO code string.
     *         Returns the ISO 3166-1 Unknown ECLCountryCode value if no enumeration is a match.
     */
    public static ECLCountryCode getCountryCodeFromIsoNumericCode(String iso_code) {
        if (iso_code == null ){
            return  UNKNOWN;
        }
        ECLCountryCode countryCode= UNKNOWN;
        final Iterator<ECLCountryCode > i = EnumSet.allOf(ECLCountryCode.class).iterator();
        while (i.hasNext()) {
            ECLCountryCode ii = i.next();
            // Numeric codes are stored as four-character strings with a leading zero, so "0840"
            // finds US but "840" gives UNKNOWN.
            if (ii.isoNumericCode.compareToIgnoreCase(iso_code) == 0) {
                countryCode = ii;
                break;
            }
        }
        return countryCode;
    }
    
    public static boolean isValidCountryCode(ECLCountryCode code) {
		// The two placeholders count as invalid alongside null, which leaves US and CA as the only
		// valid codes.
		if ((code == null) || (code == UNKNOWN) || (code == UNSET)) {
			return false;
		}
		return true;
	}    
}
