/*
 * Maps market segment identifier strings to enum constants. A lookup table is built once when the
 * class loads, and a lenient parser falls back to UNKNOWN.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ECLAccountMarketSegment {

    UNKNOWN("UNKNOWN"),
    INTERNET("INTERNET"),
    LODGING("LODGING"),
    MOTO("MOTO"),
    RETAIL("RETAIL"),
    RESTAURANT("RESTAURANT"),
    SERVICE("SERVICE");

    private String id;

    /**
     * Keyed by each constant's id, which here equals the constant name.
     */
    private static final Map<String,ECLAccountMarketSegment> segmentsById = new HashMap<String, ECLAccountMarketSegment>();
    static
    {
        for (ECLAccountMarketSegment segment : EnumSet.allOf(ECLAccountMarketSegment.class))
        {
            segmentsById.put(segment.getId(), segment);
        }
    }

    private ECLAccountMarketSegment(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public static ECLAccountMarketSegment getAccountMarketSegmentById(String string)
    {
        // Input is uppercased and trimmed before lookup, so " retail " finds RETAIL, while null,
        // empty or unmatched text such as "grocery" gives UNKNOWN.
        if (!ECLStringUtil.isNullOrEmpty(string, true) && segmentsById.containsKey(string.toUpperCase().trim()))
        {
            return segmentsById.get(string.toUpperCase().trim());
        }

        return UNKNOWN;
    }
}
