package nornelin.security.android;

import android.content.pm.PackageManager;
import android.os.Build;

import nornelin.content.Context;
import nornelin.content.android.AndroidContext;

import java.io.File;

/**
 * Tells whether the Android device is rooted: a build signed with test keys, an su binary on the
 * device, or a root manager app installed.
 */
public class AndroidRootDetection {
    private static final String[] suPaths = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su", "/su/bin/su",
            "/system/app/Superuser.apk"
    };
    private static final String[] rootPackages = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su"
    };

    private final Context context;

    /**
     * Constructor
     * @param context context (used to look up installed packages)
     */
    public AndroidRootDetection(Context context) {
        this.context = context;
    }

    /**
     * @return true if the device shows any sign of root
     */
    public boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        for (String path : suPaths) {
            if (new File(path).exists())
                return true;
        }
        if (context instanceof AndroidContext) {
            PackageManager pm = ((AndroidContext) context).getContext().getPackageManager();
            for (String name : rootPackages) {
                try {
                    pm.getPackageInfo(name, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        }
        return false;
    }
}
