/*
 * Holds a shared UTF-8 charset and a blank check in which whitespace-only strings count as blank.
 */
package com.fenterio.terminal.roam.util;

import java.nio.charset.Charset;

public abstract class StringUtil {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isNotBlank(final String s) {
        return s != null && !s.trim().isEmpty();
    }
}
