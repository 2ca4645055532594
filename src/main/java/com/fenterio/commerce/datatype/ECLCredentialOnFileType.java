package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * The credential on file transaction type.
 *
 * @since 6.8.0
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public enum ECLCredentialOnFileType {
    /** The transaction does not use a previous credential on file. */
    NONE("none"),

    /** The transaction is a recurring transaction. */
    RECURRING("recurring"),

    /** The transaction is a subscription transaction. */
    SUBSCRIPTION("subscription"),

    /** The transaction is an unscheduled transaction. */
    UNSCHEDULED("unscheduled");

    private final String value;

    /**
     * The lowercase value is what toString returns. name() still gives the uppercase constant
     * name.
     */
    private ECLCredentialOnFileType(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }

    /**
     * Returns the ECLCredentialOnFileType enumeration that matches the provided string value.
     * (It does a case-insensitive search.
     *
     * @param local The string value to compare with the enumerations.
     *
     * @return A ECLCredentialOnFileType enumeration value that matches the provided string.
     *         Returns null if no enumeration is a match.
     */
    public static ECLCredentialOnFileType getCredentialOnFileTypeFromString(String local) {
        ECLCredentialOnFileType credentialOnFileType = null;
        try {
            // Matches constant names after upper-casing, so the toString form round-trips:
            // "recurring" gives RECURRING. Null or unmatched input gives null.
            credentialOnFileType = ECLCredentialOnFileType.valueOf(local.toUpperCase());
        } catch(Exception e) {
            // NOP
        }
        return credentialOnFileType;
    }
}
