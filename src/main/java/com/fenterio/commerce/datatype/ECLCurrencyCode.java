package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p> ECLCurrencyCode</p>
 * <p>class represents a currency code in ISO 4217 format</p>
 *
 * Currency Codes have a three-digit numeric code related
 * to the three-letter code: <p>For
 * example, the numeric code for Swiss Francs is 756, which corresponds to the
 * letter code CHF.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.7.0")
@SupportedSince(Version = "2.4.0")
public enum ECLCurrencyCode implements Serializable  {

    /**
     * For the two placeholders the third argument is a label, not a numeric code.
     * getIsoNumericCode therefore returns "Unset" or "Unknown", and their symbol is null.
     */
    UNSET(-1, null,"Unset"),    // Not Set
    UNKNOWN(0,  null,"Unknown"),     // No Currency

    // Definitions from ISO 4217 Standard

    CAD(2,  "$","0124"),    // Monetary
    /**
     * Reading the static constant here works because it is a compile-time constant and is inlined.
     * A non-constant static would still be null while the enum constants are built.
     */
    EUR(2,  ECLCurrencyCode.EURO_SYMBOL,"0978"),    // Monetary
    GBP(2,  ECLCurrencyCode.POUND_SYMBOL,"0826"),   // Monetary
    PLN(2,  "z\u0142","0985"),    // SUPPORTED
    USD(2,  "$","0840");    // Monetary

    private static final String EURO_SYMBOL = "\u20AC";

    private static final String POUND_SYMBOL = "\u00A3"; 

    private static final Map<Integer,ECLCurrencyCode> isoNumericCodeMap = new HashMap<>();
    static {
        // Runs after all constants exist. The placeholders are skipped because parsing their
        // labels would throw NumberFormatException. Codes keep their leading zero as text, so
        // "0840" is stored under 840.
        for (ECLCurrencyCode currencyCode : ECLCurrencyCode.values()) {
            if(isValidCurrencyCode(currencyCode)) {
                isoNumericCodeMap.put(Integer.parseInt(currencyCode.isoNumericCode), currencyCode);
            }
        }
    }
    
    private final int fractionDigits;
    private final String symbol;
    private final String isoNumericCode;
    
    private ECLCurrencyCode(final int fraction, final String symbol,final String code) {
        this.fractionDigits = fraction;
        this.symbol = symbol;
        this.isoNumericCode = code;
    }    
    
    /**          
     * unit of the minor monetary unit to the major monetary unit,               
     * for currency codes expressed as an integer between 1-10 (base 10).               
     *                
     * @return the minor monetary unit to the major monetary unit              
     * for the currency in floating point integers.              
     */     
    public int getFractionDigits() {         
    	return fractionDigits;         
    }

    /**
     *
     * @return ISO 4217 numeric code
     */
    @SupportedSince(Version = "6.5.0")
    public String getIsoNumericCode(){
        return isoNumericCode;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    public String getSymbol()
    {
        return symbol;
    }

    public static ECLCurrencyCode getCurrencyCodeFromIsoNumericCode(int numericCode)
    {
        // Returns null, not UNKNOWN, for any code with no entry.
        return isoNumericCodeMap.get(numericCode);
    }

    /**
     * Returns the ECLCurrencyCode enumeration that matches the provided string value.
     *
     * @param local The string value to compare with the enumerations.
     *
     * @return A ECLCurrencyCode enumeration value that matches the provided string.
     *         Returns the ISO 4217 Unknown ECLCurrencyCode value if no enumeration is a match.
     */
    public static ECLCurrencyCode getCurrencyCodeFromString(String local) {
        ECLCurrencyCode currencyCode;
        try {
            // Unlike the other lookups this one is case-sensitive: "USD" matches, "usd" gives
            // UNKNOWN. Null also gives UNKNOWN.
            currencyCode = ECLCurrencyCode.valueOf(local);
        } catch(Exception e) {
            currencyCode = UNKNOWN;
        }
        return currencyCode;
    }

    /**
     * Convenience method that returns the Locale for a currency held in a string.
     *
     * @param local The string holding a currency code in ISO 4217 format
     *
     * @return A valid Locale object.
     */
    public static Locale getLocaleForCurrencyCodeString(String local){
        return getLocaleForCurrencyCode(getCurrencyCodeFromString(local));
    }

    /**
     * Convenience method that returns the Locale for a ECLCurrencyCode.
     *
     * @param local The ECLCurrencyCode
     *
     * @return A valid Locale object.
     */
    public static Locale getLocaleForCurrencyCode(ECLCurrencyCode local) {
        // A null argument throws NullPointerException. Every currency other than CAD, the
        // placeholders included, maps to Locale.US.
        switch (local) {
            case CAD:
                return Locale.CANADA;
            case USD:
            default:
                return Locale.US;
        }
    }

    /**
     * Indicates whether a given currency code is valid or not. Valid means that it is not Unknown or unset.
     * @param currencyCode The currency code
     * @return True if the currency code is valid, false otherwise
     */
    public static boolean isValidCurrencyCode(ECLCurrencyCode currencyCode) {
        return !((currencyCode == null) ||
                (currencyCode == UNKNOWN) ||
                (currencyCode == UNSET));
    }
}
