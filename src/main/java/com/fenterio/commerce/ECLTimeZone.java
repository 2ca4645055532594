/*
 * Fixed set of North American time zones, each pairing a whole-hour UTC offset with a zone ID
 * string. getTimeZoneFromUTC maps an offset back to a single constant.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Time zone enumerator.
 */
@SupportedSince(Version = "5.3.0")
public enum ECLTimeZone {
    CA_ATLANTIC(-4, "Canada/Atlantic"),
    CA_EAST(-5, "Canada/Eastern"),
    US_EAST(-5, "US/Eastern"),
    US_INDIANA_EASTERN(-5, "US/East-Indiana"),
    US_MICHIGAN(-5, "US/Michigan"),
    CA_CENTRAL(-6, "Canada/Central"),
    US_CENTRAL(-6, "US/Central"),
    CA_MOUNTAIN(-7, "Canada/Mountain"),
    US_MOUNTAIN(-7, "US/Mountain"),
    CA_YUKON(-7, "Canada/Yukon"),
    US_ARIZONA(-7, "US/Arizona"),
    CA_PACIFIC(-8, "Canada/Pacific"),
    US_PACIFIC(-8, "US/Pacific"),
    US_ALASKA(-9, "US/Alaska"),
    US_HAWAII(-10, "US/Hawaii"),;

    int offsetFromUtc;
    String id;

    ECLTimeZone(int offsetFromUtc, String id) {
        this.offsetFromUtc = offsetFromUtc;
        this.id = id;
    }

    public int getOffsetFromUtc() {
        return offsetFromUtc;
    }

    public String getId() {
        return id;
    }

    /**
     * Several constants share an offset, so the reverse lookup picks one per offset: the US zone,
     * except -4, where only CA_ATLANTIC exists. An offset of -5 and any unlisted offset, for
     * example -3 or +1, fall through to US_EAST, so the method never returns null. A round trip
     * such as CA_CENTRAL to -6 to US_CENTRAL can land on a different constant.
     */
    public static ECLTimeZone getTimeZoneFromUTC(int utcOffset) {
        switch (utcOffset) {
            case -10:
                return US_HAWAII;
            case -9:
                return US_ALASKA;
            case -8:
                return US_PACIFIC;
            case -7:
                return US_MOUNTAIN;
            case -6:
                return US_CENTRAL;
            case -4:
                return CA_ATLANTIC;
            case -5:
            default:
                return US_EAST;
        }
    }
}
