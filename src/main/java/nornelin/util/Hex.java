package nornelin.util;

/**
 * Hexadecimal text.
 */
public final class Hex {
    private Hex() {
    }

    /**
     * Decode hex pairs to the characters they code, e.g. "3030" to "00".
     * @throws NumberFormatException for text that is not hex pairs
     */
    public static String decode(String hex) {
        if (hex.length() % 2 != 0)
            throw new NumberFormatException("odd length hex: " + hex);
        StringBuilder text = new StringBuilder(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2)
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return text.toString();
    }
}
