package com.fenterio.commerce;

/**
 * Settings that the SDK keeps between runs, stored by the host application as strings by key.
 */
public interface ECLPersistentSettingsInterface {
    void saveSetting(String key, String value);

    /**
     * @return the value saved for the key, or null when there is none
     */
    String retrieveSettingForKey(String key);

    void clearSettingForKey(String key);
}
