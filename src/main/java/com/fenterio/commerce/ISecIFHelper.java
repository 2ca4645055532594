package com.fenterio.commerce;

/**
 * Platform services the security facade needs: logging, a small persistent property store and the
 * unique id of the device.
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
