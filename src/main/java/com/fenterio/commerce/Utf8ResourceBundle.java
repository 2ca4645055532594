/*
 * Pairs a ResourceBundle with its locale; getString passes lookups straight to the bundle, which
 * throws MissingResourceException for unknown keys.
 */
package com.fenterio.commerce;

import java.util.Locale;
import java.util.ResourceBundle;

class Utf8ResourceBundle {
    private final Locale locale;
    private final ResourceBundle bundle;

    public Utf8ResourceBundle(Locale locale, ResourceBundle bundle)
    {
        this.locale = locale;
        this.bundle = bundle;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getString(String key)
    {
        String val = bundle.getString(key);
        return val;
    }
}
