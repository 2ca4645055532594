/*
 * Decodes BER-TLV style bytes into a tree of TLV objects whose tag, length and value are kept as
 * upper-case hex strings. parseTlvHexString turns hex text into bytes with hexToBytes and passes
 * them to parseTlv. parseTlv walks the bytes one tag at a time, uses decodeLength for each length
 * field, and recurses into constructed tags to fill tlvList. Input that runs past the end of the
 * array throws inside parseTlv, and parseTlvHexString turns that into null.
 */
package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.dto.TLV;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class TlvParser {
    
    /**
     * Takes the whole length field, lead byte included; for example, 45 gives 69, 81 C8 gives 200,
     * and 82 01 00 gives 256.
     */
    public static int decodeLength(byte[] buffer) {
        int length = 0;
        byte b0 = buffer[0];
        // high bit set: the low 7 bits give the number of following length bytes
        if ((b0 & 0x80) == 0x80) {
            int bytes = b0 & 0x7F;
            for (int i = 1; i < bytes + 1; i++) {
                length = (length << 8) | (buffer[i] & 0xFF);
            }
        } else {
            length = (b0 & 0xFF);
        }
        return length;
    }
    
    /**
     *
     * @param hexData the TLV data to parse represented as a string of hex characters
     * @return TLVs, or null if there was a parsing error
     */
    public static List<TLV> parseTlvHexString(final String hexData) {
        // Any exception, including a NumberFormatException from non-hex characters, becomes a null
        // result.
        try {
            return TlvParser.parseTlv(TlvParser.hexToBytes(hexData));
        }
        catch (Exception e) {
            return null;
        }
    }
    
    public static String toHexString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = array.length; i < len; i++) {
            // Adding 256 forces three hex digits, and dropping the first keeps a leading zero; for
            // example, 0x0A gives "10a", then "0a", and finally "0A".
            sb.append(Integer.toString(256 + (array[i] & 0xFF), 16).substring(1));
        }
        return sb.toString().toUpperCase();
    }
    
    public static List<TLV> parseTlv(byte[] array) {
        List<TLV> tlvCollection = new ArrayList<>();
        int start = 0;
        while (start < array.length) {
            byte first = array[start];
            // bit 0x20 of the first tag byte marks a constructed (nested) tag
            boolean isNested = (first & 0x20) == 0x20;
            byte[] tagArray;
            byte[] lenArray;
            byte[] valueArray;

            /* extract tag */
            if ((first & 0x1F) == 0x1F) {
                // multi-byte tag: continuation bytes have the high bit set
                int index = start + 1;
                // For example, 9F 02 stops at 0x02 because its high bit is clear, giving the tag
                // "9F02"; a tag that runs to the end of the array throws here.
                while ((array[index] & 0x80) == 0x80) {
                    index++;
                }
                tagArray = new byte[index - start + 1];
                System.arraycopy(array, start, tagArray, 0, tagArray.length);
                start += tagArray.length;
            }
            else {
                tagArray = new byte[] {
                    first
                };
                start++;
                
                // Abort parsing if the tag byte is 00.
                if (first == 0) {
                    // A 00 tag byte ends parsing and returns the entries collected so far; any
                    // remaining bytes are ignored.
                    return tlvCollection;
                }
            }
            
            /* extract length */
            if ((array[start] & 0x80) == 0x80) {
                // The stored length field keeps its lead byte, as decodeLength expects; for
                // example, 0x82 means 3 bytes in total.
                int bytes = (array[start] & 0x7F) + 1;
                lenArray = new byte[bytes];
                System.arraycopy(array, start, lenArray, 0, lenArray.length);
                start += lenArray.length;
            }
            else {
                lenArray = new byte[] {
                    array[start]
                };
                start++;
                
            }
            
            /* extract data */
            int length = TlvParser.decodeLength(lenArray);
            // A declared length larger than the remaining data is cut short; for example, a
            // declared 10 with only 4 bytes left yields a 4-byte value.
            length = Math.min(length, array.length - start);
            valueArray = new byte[length];
            System.arraycopy(array, start, valueArray, 0, valueArray.length);
            start += valueArray.length;
            
            TLV tlvData = new TLV();
            tlvData.tag = TlvParser.toHexString(tagArray);
            // This holds the raw length bytes, such as "81C8", not the decoded number.
            tlvData.length = TlvParser.toHexString(lenArray);
            tlvData.value = TlvParser.toHexString(valueArray);
            tlvData.isNested = isNested;
            if (isNested) {
                // The nested value is parsed on its own, so a 00 byte inside it ends only the
                // inner list.
                tlvData.tlvList = TlvParser.parseTlv(valueArray);
            }
            tlvCollection.add(tlvData);
        }
        
        return tlvCollection;
    }
    
    public static byte[] hexToBytes(final String hexString) {
        // A null input gives an empty array, and an odd trailing character is ignored; for
        // example, "ABC" gives the single byte 0xAB.
        String str = hexString == null ? "" : hexString;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < str.length() - 1; i += 2) {
            String hexPair = str.substring(i, (i + 2));
            int value = Integer.parseInt(hexPair, 16);
            baos.write(value);
        }
        return baos.toByteArray();
    }

}
