package com.fenterio.commerce;

/**
 * Masks a card number (PAN) for display: every digit but the last four becomes an asterisk, so
 * "4159280000002221" becomes "************2221". A null or short number is returned as it is.
 */
final class PanMasking {
    private static final int VISIBLE_DIGITS = 4;

    private PanMasking() {
    }

    static String maskPan(String pan) {
        if (pan == null || pan.length() <= VISIBLE_DIGITS) {
            return pan;
        }
        StringBuilder masked = new StringBuilder(pan.length());
        for (int i = 0; i < pan.length() - VISIBLE_DIGITS; i++) {
            masked.append('*');
        }
        return masked.append(pan, pan.length() - VISIBLE_DIGITS, pan.length()).toString();
    }
}
