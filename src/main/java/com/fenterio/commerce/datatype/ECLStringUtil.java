package com.fenterio.commerce.datatype;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to help check patterns on the input string.
 *
 */
public class ECLStringUtil {

    /**
     * The leading .* is greedy, so when several eight-digit candidates appear, the last one is
     * captured. Because DOTALL is not set, a line break anywhere in the input makes the match
     * fail.
     */
    private static final String DATE_YYYYMMDD_REGEX =
            ".*"                        //Match any character, if anything.
                    + "([0-9]{4}"       //Capture YYYY
                    + "(0[0-9]|1[0-2])" //Capture MM
                    + "(0[0-9]|1[0-9]|2[0-9]|3[0-1])" //Capture DD
                    + ")"
                    + ".*";             //Match any character, if anything.


    private static final Charset UTF_8_CHARSET = StandardCharsets.UTF_8;

    private ECLStringUtil() { }

    /**
     * With trim set, whitespace-only input counts as empty. Null always counts as empty.
     */
    public static boolean isNullOrEmpty(String input, boolean trim) {
        return (input == null || (trim ? input.trim().isEmpty() : input.isEmpty()));
    }

    /**
     * Get the date in YYYYMMDD formatted or more specifically, not checking for valid year, month, date values.
     *
     * @param input The date value in any format.
     * @return The YYYYMMDD embedded within the date or an empty string if the YYYYMMDD format wasn't found or if the input is null.
     *         <p/>
     *         Note this method does not fully verify that the pattern extracted contains a valid date,
     *         e.g. a month or day of "00" is accepted.
     */
    public static String getDateYYYYMMDD(String input) {

        String datePattern = "";

        if (input != null) {

            final Pattern pattern = Pattern.compile(DATE_YYYYMMDD_REGEX, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(input);

            // matches() must cover the whole input, which the surrounding .* groups make possible.
            if (matcher.matches()) {
                datePattern = matcher.group(1);
            }
        }

        return datePattern;
    }

    public static String convertToAsciiFromHex(String hexString)
    {
        if (hexString != null)
        {
            hexString = hexString.trim();
            // Each byte takes two hex digits, so an odd length or inner whitespace returns null.
            // Leading and trailing whitespace has already been trimmed.
            if (hexString.length() % 2 == 0 && !containsWhitespace(hexString))
            {
                final byte[] bytes = HexDataUtil.hexStringToByteArray(hexString);
                // Decoded as UTF-8, so bytes above 0x7F may combine into multi-byte characters,
                // and invalid sequences become the replacement character.
                return new String(bytes, UTF_8_CHARSET);
            }
        }

        return null;
    }

    private static boolean containsWhitespace(final String input) {
        return Pattern.compile("\\s").matcher(input).find();
    }
}
