/*
 * Small string helpers: a UTF-8 charset constant, a blank check and whitespace removal.
 */
package com.fenterio.terminal.ingenico.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class StringUtil {

    public static final Charset utf8 = StandardCharsets.UTF_8;

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    public static String removeWhitespace(String str) {
        // The \s pattern covers only ASCII whitespace, so a non-breaking space is kept.
        return str.replaceAll("\\s", "");
    }

}
