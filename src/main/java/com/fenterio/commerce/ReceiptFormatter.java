/*
 * Converts receipt text with tilde markers into printer bytes supplied by a FormatProvider. The
 * text is split into runs of plain text, each optionally followed by one marker. Each run is
 * written as viewable characters, unless a toggle marker has switched later runs to be decoded as
 * images. Initial formatting bytes come first and a feed is appended at the end.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ReceiptFormatter {
    final static String newLineMarker = "~0A";
    final static String redColorMarker = "~12";
    final static String invertToggleMarker = "~0i";
    final static String smallFontToggleMarker = "~0S";
    final static String centerAlignMarker = "~0C";
    final static String rightAlignMarker = "~0R";
    final static String leftAlignMarker = "~0L";
    final static String bigFontOnMarker = "~1B";
    final static String bigFontOffMarker = "~0B";
    final static String emphasizedOnMarker = "~1E";
    final static String emphasizedOffMarker = "~0E";
    final static String feedMarker = "~0F";

    static byte[] formatReceipt(String receipt, FormatProvider formatProvider) throws IOException {
        ReceiptTextInterface ti = formatProvider.getReceiptTextInterface();
        // Group 1 takes text up to the next '~'; group 2 takes an optional '~' plus two
        // characters, e.g. "Total~0A5.00" yields ("Total", "~0A") then ("5.00", null).
        Pattern pattern = Pattern.compile("([^~]*)(~?..)?");
        Matcher matcher = pattern.matcher(receipt);
        ti.writeUnviewableCharacters(formatProvider.getInitialFormattingBytes());
        boolean invertToggle = false;
        boolean smallFontToggle = false;

        while(true) {
            while(matcher.find()) {
                String text = matcher.group(1);
                String markup = matcher.group(2);
                // Invert is checked first, so with both toggles on, text is decoded as Base64.
                if (invertToggle) {
                    ti.writeUnviewableCharacters(formatProvider.getPrintImageBytes(formatProvider.convertBase64ToBitmap(text), false));
                } else if (smallFontToggle) {
                    ti.writeUnviewableCharacters(formatProvider.getPrintImageBytes(formatProvider.convertSigBin2ToBitmap(text), false));
                } else {
                    ti.writeViewableCharacters(text.getBytes(formatProvider.getCharset()));
                }

                if (markup != null) {
                    // Only this marker is compared case-insensitively; the rest use case-sensitive
                    // endsWith, so "~0a" matches nothing.
                    if (markup.equalsIgnoreCase("~12")) {
                        ti.writeUnviewableCharacters(formatProvider.getColorBytes(FormatProvider.Color.RED));
                    } else if (markup.endsWith("~0A")) {
                        ti.writeNewLine();
                    } else if (markup.endsWith("~0C")) {
                        ti.writeUnviewableCharacters(formatProvider.getCenterAlignmentBytes());
                    } else if (markup.endsWith("~0L")) {
                        ti.writeUnviewableCharacters(formatProvider.getLeftAlignmentBytes());
                    } else if (markup.endsWith("~0R")) {
                        ti.writeUnviewableCharacters(formatProvider.getRightAlignmentBytes());
                    } else if (markup.endsWith("~1B")) {
                        ti.writeUnviewableCharacters(formatProvider.getBigFontBytes(true));
                    } else if (markup.endsWith("~0B")) {
                        ti.writeUnviewableCharacters(formatProvider.getBigFontBytes(false));
                    } else if (markup.endsWith("~1E")) {
                        ti.writeUnviewableCharacters(formatProvider.getEmphasizedText(true));
                    } else if (markup.endsWith("~0E")) {
                        ti.writeUnviewableCharacters(formatProvider.getEmphasizedText(false));
                    } else if (markup.endsWith("~0F")) {
                        ti.writeUnviewableCharacters(formatProvider.getFeedBytes());
                    } else if (markup.endsWith("~0i")) {
                        // The toggles emit no bytes; they only change how following runs are
                        // written, until the same marker appears again.
                        invertToggle = !invertToggle;
                    } else if (markup.endsWith("~0S")) {
                        smallFontToggle = !smallFontToggle;
                    }
                }
            }

            // Written even for an empty receipt, so output always ends with feed bytes.
            ti.writeUnviewableCharacters(formatProvider.getFeedBytes());
            return ti.getReceiptText();
        }
    }
}
