// Stand-in for the ROAM reader SDK's LogUtils: its debug log, here Android's log.
package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

public class LogUtils {
    public static void write(String tag, String message) {
        Log.d(tag, message);
    }
}
