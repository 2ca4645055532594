/*
 * Wraps a settings store so that every key is namespaced before it reaches the delegate. Saves,
 * reads and clears all go through the same prefixing, so a value saved through this wrapper is
 * found again only through a wrapper with the same prefix. A null delegate turns saves and clears
 * into no-ops and makes reads return null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

/**
 * Decorator to apply a "prefix" to setting keys
 */
class PrefixedPersistentSettings implements ECLPersistentSettingsInterface {

    private final ECLPersistentSettingsInterface delegate;
    private final String keyPrefix;

    PrefixedPersistentSettings(ECLPersistentSettingsInterface delegate, String keyPrefix){
        this.delegate = delegate;
        this.keyPrefix = keyPrefix;
    }

    /**
     * For example, prefix "reader" and key "pin" become "reader.pin", while a null or blank prefix
     * leaves "pin" unchanged. The key itself is not checked.
     */
    private String prefixKey(String s) {
        if (keyPrefix != null && !ECLStringUtil.isNullOrEmpty(keyPrefix, true))
            return keyPrefix + "." + s;
        else
            return s;
    }

    @Override
    public void saveSetting(String key, String value) {
        if (delegate != null)
            delegate.saveSetting(prefixKey(key), value);
    }

    @Override
    public String retrieveSettingForKey(String key) {
        if (delegate != null)
            return delegate.retrieveSettingForKey(prefixKey(key));
        else
            return null;
    }

    @Override
    public void clearSettingForKey(String key) {
        if (delegate != null)
            delegate.clearSettingForKey(prefixKey(key));
    }
}
