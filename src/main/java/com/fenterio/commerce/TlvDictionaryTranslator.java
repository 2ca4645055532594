package com.fenterio.commerce;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Translates a dictionary of EMV tags (hex tag to hex value) into one BER-TLV string in hex:
 * each tag, then the length of its value in bytes (short form below 128, else 81 or 82 and the
 * length), then the value. Tags come out in ascending order; a tag without a value is left out.
 */
final class TlvDictionaryTranslator {

    /**
     * A tag or value that is not whole hex bytes, or a value too long to encode.
     */
    static class TlvJniInitializationException extends Exception {
        TlvJniInitializationException(String message) {
            super(message);
        }
    }

    private TlvDictionaryTranslator() {
    }

    static void initialize() {
        // Nothing to load: the translation is done here.
    }

    static String translateToString(Map<String, String> tlvData) throws TlvJniInitializationException {
        StringBuilder tlv = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(tlvData).entrySet()) {
            String tag = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                continue;
            }
            checkHex(tag);
            checkHex(value);
            tlv.append(tag).append(encodeLength(value.length() / 2)).append(value);
        }
        return tlv.toString().toUpperCase(Locale.ROOT);
    }

    private static void checkHex(String text) throws TlvJniInitializationException {
        if (text == null || text.length() % 2 != 0 || !text.matches("[0-9A-Fa-f]*")) {
            throw new TlvJniInitializationException("not hex bytes: " + text);
        }
    }

    private static String encodeLength(int length) throws TlvJniInitializationException {
        if (length < 0x80) {
            return String.format(Locale.ROOT, "%02X", length);
        } else if (length <= 0xFF) {
            return String.format(Locale.ROOT, "81%02X", length);
        } else if (length <= 0xFFFF) {
            return String.format(Locale.ROOT, "82%04X", length);
        }
        throw new TlvJniInitializationException("value too long: " + length + " bytes");
    }
}
