package com.alrolio;

/**
 * Resource ids of the app's package, one nested holder a resource type. The values must match
 * the packaged resource table (res/values/public.xml keeps them).
 */
public final class R {

    /**
     * Colour resource ids. The values must match the packaged resource table.
     */
    public static final class color {

        public static int appColor = 2131099682;
        public static int notificationBkg = 2131100860;

        private color() {
        }
    }

    /**
     * Drawable resource id holder. The private constructor prevents instantiation.
     */
    public static final class drawable {

        public static int notification = 2131232098;

        private drawable() {
        }
    }

    /**
     * Layout resource id holder. Only static fields, never instantiated.
     */
    public static final class layout {

        public static int splash = 2131624207;

        private layout() {
        }
    }

    /**
     * Raw resource ids. The fields are mutable statics, not compile-time constants.
     */
    public static final class raw {

        public static int chat = 2131951616;
        public static int general = 2131951618;
        public static int transaction = 2131951625;

        private raw() {
        }

    }

    /**
     * String resource ids. The fields are non-final, so callers read the current values at run time.
     */
    public static final class string {

        public static int app_name = 2132017227;

        public static int javascript_root = 2132017936;

        public static int mobileAppType = 2132018002;
        public static int mobileBrandedAppId = 2132018003;

        public static int notification_channel_type_chat = 2132018118;
        public static int notification_channel_type_transaction = 2132018119;

        public static int requestHeaderDevBiUserAgent = 2132018517;
        public static int requestHeaderVersionName = 2132018518;

        private string() {
        }
    }

    private R() {
    }
}
