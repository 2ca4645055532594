package nornelin.provider;

import android.content.ContentResolver;
import android.os.Build;

import nornelin.content.Platform;

/**
 * Settings of the device.
 */
public final class Settings {
    private Settings() {
    }

    /**
     * Secure (system) settings.
     */
    public static final class Secure {
        /**
         * Settings that getString reads.
         */
        public enum SecureSetting {
            DEVICEID
        }

        private Secure() {
        }

        /**
         * @return the setting's value, or null when the device has none
         */
        public static String getString(ContentResolver resolver, SecureSetting setting) {
            switch (setting) {
                case DEVICEID:
                    return android.provider.Settings.Secure.getString(resolver,
                            android.provider.Settings.Secure.ANDROID_ID);
                default:
                    return null;
            }
        }

        /**
         * @return the platform this runs on
         */
        public static Platform getPlatform(ContentResolver resolver) {
            return Platform.ANDROID;
        }

        /**
         * @return the platform's version, e.g. "15"
         */
        public static String getPlatformVersion(ContentResolver resolver) {
            return Build.VERSION.RELEASE;
        }
    }
}
