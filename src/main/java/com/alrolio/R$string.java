package com.alrolio;

/**
 * String resource ids. The fields are non-final, so callers read the current values at run time.
 */
public final class R$string {

    public static int app_name = 2132017227;

    public static int javascript_root = 2132017936;

    public static int mobileAppType = 2132018002;
    public static int mobileBrandedAppId = 2132018003;

    public static int notification_channel_type_chat = 2132018118;
    public static int notification_channel_type_transaction = 2132018119;

    public static int requestHeaderDevBiUserAgent = 2132018517;
    public static int requestHeaderVersionName = 2132018518;

    private R$string() {
    }
}
