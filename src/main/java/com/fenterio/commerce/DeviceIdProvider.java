/*
 * Reads the device identifier from the platform's secure settings. It falls back to the string
 * "Unknown" when no context is given or the setting yields null, so callers never receive null.
 */
package com.fenterio.commerce;

import nornelin.content.Context;
import nornelin.provider.Settings;

class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (context != null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.SecureSetting.DEVICEID);
        }
        return deviceId == null ? "Unknown" : deviceId;
    }
}
