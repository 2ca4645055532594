package com.fenterio.terminal.roam;

/**
 * Where the wrapper keeps its settings (such as the loaded configuration and key versions) between
 * runs, as JSON strings by key.
 */
public interface RuaPersistentSettingsInterface {

    void saveSetting(String key, String jsonValue);

    String retrieveSettingForKey(String key);

    void clearSettingForKey(String settingKey);
}
