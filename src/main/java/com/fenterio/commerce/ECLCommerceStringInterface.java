package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Locale;

/**
 * area for local string values
 */
@SupportedSince(Version = "5.2.0")
public interface ECLCommerceStringInterface {

    /**
     * fetches string by key for specific locale
     */
    public String retrieveString(Locale locale, String key);

}
