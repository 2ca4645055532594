package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.Serializable;

@SupportedSince (Version = "5.2.0")
public enum ECLInetBootProtocol implements Serializable {

    DHCP,
    STATIC;

    /**
     * Returns a {@link ECLInetBootProtocol} constant from a string.
     * 
     * The boot protocol enumeration that matches the provided string value.
     * (Does a case-insensitive search.)
     *
     * @param local
     *            The string value to compare with the enumerations.
     *
     * @return A ECLInetBootProtocol enumeration value that matches the provided string. Returns null if no enumeration is a
     *         match.
     */
    public static ECLInetBootProtocol getBootProtocolFromString(final String local) {
        ECLInetBootProtocol inetBootProtocol = null;
        try {
            inetBootProtocol = ECLInetBootProtocol.valueOf(local.toUpperCase());
        } catch (Exception e) {
            inetBootProtocol = null;
        }
        return inetBootProtocol;
    }
}
