/*
 * Groups string constants: tag identifiers written as one- or two-byte uppercase hexadecimal text,
 * and three short code strings, two of which are also gathered into a list.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.List;

class EmvTags {
    /**
     * Each tag constant holds its own name suffix as text, so TAG_9F02 holds "9F02".
     */
    final static String TAG_36 = "36";
    final static String TAG_37 = "37";
    final static String TAG_38 = "38";
    final static String TAG_39 = "39";
    final static String TAG_40 = "40";
    final static String TAG_4F = "4F";
    final static String TAG_50 = "50";
    final static String TAG_57 = "57";
    final static String TAG_71 = "71";
    final static String TAG_72 = "72";
    final static String TAG_8A = "8A";
    final static String TAG_91 = "91";
    final static String TAG_95 = "95";
    final static String TAG_99 = "99";
    final static String TAG_9B = "9B";
    final static String TAG_C0 = "C0";
    final static String TAG_C1 = "C1";
    final static String TAG_C2 = "C2";
    final static String TAG_D0 = "D0";
    final static String TAG_D1 = "D1";
    final static String TAG_5F34 = "5F34";
    final static String TAG_5F57 = "5F57";
    final static String TAG_9F02 = "9F02";
    final static String TAG_9F03 = "9F03";
    final static String TAG_9F26 = "9F26";
    final static String TAG_9F27 = "9F27";
    final static String TAG_9F34 = "9F34";
    final static String TAG_9F36 = "9F36";
    final static String CODE_00 = "00";
    final static String CODE_888 = "888";
    final static String CODE_999 = "999";
    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add or remove throws
     * UnsupportedOperationException. Order is 999 then 888, and CODE_00 is not included.
     */
    static List<String> SPECIAL_CODES = Arrays.asList(new String[]{CODE_999, CODE_888});
}
