package com.fenterio.commerce;

/**
 * What the security layer needs from its host: logging, small persistent properties, and an id
 * of the device that keys the protection of sensitive data.
 */
public interface ISecIFHelper {
    void logError(String message);

    void logInfo(String message);

    void logDebug(String message);

    String getStringProp(String name);

    void setStringProp(String name, String value);

    int getIntProp(String name);

    void setIntProp(String name, int value);

    String getUniqueDeviceID();
}
