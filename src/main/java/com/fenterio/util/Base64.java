package com.fenterio.util;

/**
 * Base64 helper of the SDK. Flag 0 gives standard Base64 with padding and no line breaks.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return java.util.Base64.getEncoder().encodeToString(input);
    }
}
