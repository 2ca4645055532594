package nornelin.util;

/**
 * Base64 coding; the flags are those of android.util.Base64 (e.g. 2 = NO_WRAP).
 */
public interface Base64 {
    String encodeToString(byte[] input, int flags);

    /**
     * @throws IllegalArgumentException if the text is not Base64
     */
    byte[] decode(String str, int flags);
}
