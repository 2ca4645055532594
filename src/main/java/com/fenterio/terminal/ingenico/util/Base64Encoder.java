package com.fenterio.terminal.ingenico.util;

public abstract class Base64Encoder{

    /**
     * Standard Base64 alphabet; each 6-bit value indexes it directly.
     */
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Translates the specified byte array into Base64 characters.
     *
     * @param in             An array containing the data bytes to be encoded.
     * @param useCRLF        whether to break the output into 76-character lines separated by CRLF
     * @return A character array with the Base64-encoded data.
     */
    private static char[] encodeToChars(byte[] in , boolean useCRLF) {

        int iLen;
        if (in != null) {
            iLen = in.length;
        }else{
            iLen = 0;
        }

        if (iLen==0){
            return new char[0];
        }

        // length of the input that divides evenly into 3-byte groups
        int evenLen = (iLen / 3) * 3;
        // Rounds up to whole 4-character groups. For 5 bytes, lastIndex is 4, which gives (4/3 +
        // 1) * 4 = 8 characters.
        int lastIndex = iLen - 1;
        // encoded length without line breaks
        int encodedLen = ((lastIndex / 3) + 1) << 2;
        // one CRLF pair after each full 76-character line
        int outLen = encodedLen + (useCRLF ? ((encodedLen - 1) / 76) << 1 : 0);
        // With CRLF, 80 encoded characters get one pair because (79/76) = 1, and exactly 76 get
        // none, so the output never ends in a line break.
        char[] out = new char[outLen];

        int i = 0;
        int o = 0;
        int groupsInLine = 0;
        while (i < evenLen) {
            int bits = (in[i++] & 0xff) << 16;
            bits = bits | ((in[i++] & 0xff) << 8);
            bits = bits | (in[i++] & 0xff);

            out[o++] = alphabet[(bits >>> 18) & 0x3f];
            out[o++] = alphabet[(bits >>> 12) & 0x3f];
            out[o++] = alphabet[(bits >>> 6) & 0x3f];
            out[o++] = alphabet[bits & 0x3f];

            // 19 groups of 4 characters make a 76-character line
            if (useCRLF && (++groupsInLine == 19) && (o < outLen - 2)) {
                // The o < outLen - 2 check stops a CRLF after the last full line, matching the
                // count in outLen.
                out[o++] = '\r';
                out[o++] = '\n';
                groupsInLine = 0;
            }
        }

        // pad the remaining one or two bytes
        int left = iLen - evenLen;
        if (left > 0) {
            // Packs one or two bytes into 18 bits, with the first byte at bit 10, so the slices
            // below give 2 or 3 data characters before padding.
            int bits = ((in[evenLen] & 0xff) << 10) | (left == 2 ? ((in[lastIndex] & 0xff) << 2) : 0);
            out[outLen - 4] = alphabet[bits >> 12];
            out[outLen - 3] = alphabet[(bits >>> 6) & 0x3f];
            out[outLen - 2] = left == 2 ? alphabet[bits & 0x3f] : '=';
            out[outLen - 1] = '=';
        }

        return out;
    }

    /**
     * Translates the specified byte array into a String using the Base64 algorithm.
     *
     * @param in             An array containing the data bytes to be encoded.
     * @param useCRLF        whether to break the output into 76-character lines separated by CRLF
     * @return A String with the Base64-encoded data.
     */
    public static String encode(final byte[] in, boolean useCRLF) {

        char[] buf = Base64Encoder.encodeToChars(in,useCRLF);

        return (new String (buf));
    }
}
