/*
 * Both calls pass straight to android.util.Base64, so the flags, the output and the
 * IllegalArgumentException on bad input all come from that class.
 */
package nornelin.util.android;

import nornelin.util.Base64;

/**
 * Android implementation of Base64
 */
public class AndroidBase64 implements Base64 {
    @Override
    public String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    @Override
    public byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
