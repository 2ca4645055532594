/*
 * Turns a list of string and sensitive-data values into a lowercase hex hash string. digest builds
 * one byte sequence from the values, hashes it, then zeroes that sequence. Each sensitive value's
 * raw array is zeroed as soon as it has been copied into the stream. The stream's own buffer is
 * zeroed once its content has been taken. Hashing uses SHA-512 and falls back to SHA-256 only if
 * SHA-512 cannot be obtained.
 */
package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class DataDigest {
    private static void wipe(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte)0);
        }

    }

    /**
     * Joins the values with '.' and appends "-FENTERIO", whose 7 bytes are the starting length.
     * ["ab","cd"] gives "ab.cd-FENTERIO". Values of other types add no bytes but still get a
     * separator, so ["ab",5,"cd"] gives "ab..cd-FENTERIO". An empty list gives "-FENTERIO" alone.
     */
    private byte[] buildDigestInput(List<Object> values) {
        // This total only sets the stream's starting capacity; String.length counts UTF-16 chars,
        // not UTF-8 bytes, and the stream grows when the estimate is short.
        int length = 7;
        int numberOfStringSeparatorsUsed = 0;
        Iterator<Object> iterator = values.iterator();

        while(iterator.hasNext()) {
            Object value = iterator.next();
            if (value instanceof ECCSensitiveDataInterface) {
                length += ((ECCSensitiveDataInterface)value).getLength();
            } else if (value instanceof String) {
                length += ((String)value).length();
            }

            // One per value; the write loop caps separators at this count minus one, so no
            // separator follows the last value.
            ++numberOfStringSeparatorsUsed;
        }

        byte[] digestInput = null;

        try {
            ByteArrayOutputStream os = null;

            try {
                os = new DataDigest.WipingByteArrayOutputStream(length + numberOfStringSeparatorsUsed);
                int stringSeparatorsUsed = 0;
                Iterator<Object> valueIterator = values.iterator();

                while(valueIterator.hasNext()) {
                    Object value = valueIterator.next();
                    byte[] rawData;
                    if (value instanceof ECCSensitiveDataInterface) {
                        rawData = ((ECCSensitiveDataInterface)value).getDataInRawForm();
                        // The stream's write override skips a null or empty raw array instead of
                        // throwing, and the array is zeroed once its bytes are copied.
                        os.write(rawData);
                        wipe(rawData);
                    } else if (value instanceof String) {
                        os.write(((String)value).getBytes(StandardCharsets.UTF_8));
                    }

                    if (stringSeparatorsUsed < numberOfStringSeparatorsUsed - 1) {
                        // 46 is the byte for '.'.
                        os.write(46);
                        ++stringSeparatorsUsed;
                    }
                }

                os.write("-FENTERIO".getBytes(StandardCharsets.UTF_8));
                // toByteArray returns a new array, so zeroing the stream's buffer next leaves
                // digestInput intact.
                digestInput = os.toByteArray();
                ((DataDigest.WipingByteArrayOutputStream)os).wipeBuffer();
                return digestInput;
            } catch (IOException e) {
                // return whatever was built so far
            } finally {
                if (os != null) {
                    os.close();
                }

            }
        } catch (IOException e) {
            // closing failed; return whatever was built so far
        }

        return digestInput;
    }

    private String computeHexDigest(byte[] digestInput) {
        if (digestInput != null && digestInput.length > 0) {
            // Tried in order and the first that succeeds wins: SHA-512 gives 128 hex characters,
            // SHA-256 gives 64.
            String[] algorithms = new String[]{"SHA-512", "SHA-256"};

            for(int index = 0; index < algorithms.length; ++index) {
                String algorithm = algorithms[index];

                try {
                    MessageDigest digestGenerator = MessageDigest.getInstance(algorithm);
                    byte[] digest = digestGenerator.digest(digestInput);
                    StringBuilder sb = new StringBuilder();

                    for (byte digestByte : digest) {
                        // %02x on a byte prints its unsigned value as two lowercase digits, so -1
                        // gives "ff" and 10 gives "0a".
                        sb.append(String.format("%02x", digestByte));
                    }

                    return sb.toString();
                } catch (Exception e) {
                    // try the next algorithm
                }
            }
        }

        // Null or empty input, or both algorithms failing, yields an empty string rather than
        // null.
        return "";
    }

    String digest(List<Object> values) {
        byte[] data = this.buildDigestInput(values);
        String digest = this.computeHexDigest(data);
        // The joined input is zeroed once hashed; the returned hex string holds none of its bytes.
        wipe(data);
        return digest;
    }

    String defaultDigestKey() {
        return null;
    }

    String defaultDigest() {
        return null;
    }

    /**
     * Subclassing gives access to the protected buf, so the stream's internal copy can be zeroed
     * in place.
     */
    private static class WipingByteArrayOutputStream extends ByteArrayOutputStream {
        public WipingByteArrayOutputStream(int length) {
            super(length);
        }

        public void wipeBuffer() {
            DataDigest.wipe(this.buf);
        }

        @Override
        public void write(byte[] b) throws IOException {
            if (b != null && b.length != 0) {
                super.write(b);
            }
        }
    }
}
