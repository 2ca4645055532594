/*
 * Checks the BER-TLV hex string built from a map of hex tags and values, and that a value which is
 * not whole hex bytes raises the translator's exception.
 */
package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TlvDictionaryTranslatorTest {

    /** Tags come out in order with BER lengths: short form below 128 bytes, 81 nn up to 255. */
    @Test
    public void translatesTagsWithShortAndLongLengths() throws Exception {
        Map<String, String> tags = new HashMap<>();
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            longValue.append("ab");
        }
        tags.put("9F02", "000000001000");
        tags.put("8A", "3030");
        tags.put("91", longValue.toString());
        // 130 repetitions of ab make 130 bytes, which is 128 or more, so the length takes the long
        // form 81 82, where 82 is 130. 3030 is 2 bytes (02) and the 12-digit amount is 6 bytes
        // (06). Tags come out as 8A, 91, 9F02 whatever order the HashMap iterates in, and values
        // are written in upper case.
        assertEquals("8A023030" + "9181" + "82" + longValue.toString().toUpperCase() + "9F0206000000001000",
                TlvDictionaryTranslator.translateToString(tags));
    }

    @Test(expected = TlvDictionaryTranslator.TlvJniInitializationException.class)
    public void rejectsValueThatIsNotHexBytes() throws Exception {
        Map<String, String> tags = new HashMap<>();
        // Three hex digits make one and a half bytes, so the value cannot be encoded.
        tags.put("5A", "123");
        TlvDictionaryTranslator.translateToString(tags);
    }
}
