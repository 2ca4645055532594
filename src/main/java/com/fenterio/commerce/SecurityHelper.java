/*
 * Wraps a native encryption bridge so callers can encrypt and decrypt text or bytes under a random
 * salt combined with the device ID. init must run first: it stores the static ISecIFHelper used
 * for logging and the device ID, and loads the native library the SecurityJNI depends on. Each
 * encrypt or decrypt builds a seed from the salt followed by the device ID bytes, calls the
 * bridge, then zeroes the seed and any plaintext buffers it created. Failures to encode or decode
 * UTF-8 surface as the unchecked java.lang.SecurityException.
 */
package com.fenterio.commerce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

// Facade over the native SecurityJNI
class SecurityHelper {
    /**
     * These are static, so all instances share one helper and one load flag, set by whichever init
     * ran last.
     */
    protected static ISecIFHelper helper;
    protected static boolean loaded = false;

    private static String libraryName;

    private SecurityJNI securityJni = new SecurityJNI();

    public static boolean init(ISecIFHelper iHelper, String libName) {
        helper = iHelper;
        loadNativeLibrary(libName);
        // Logs 1 or 0 for whether the library is loaded.
        helper.logInfo(String.format("SecurityIF.init OK %d", loaded ? 1 : 0));
        return loaded;
    }

    private static void loadNativeLibrary(String libName) {
        // A repeated init with the same name, ignoring case, is logged as an error but the load is
        // still attempted again.
        if (libraryName != null && libraryName.compareToIgnoreCase(libName) == 0) {
            helper.logError("SecurityIFImpl multiple calls to init");
        }
        libraryName = libName;
        try {
            System.loadLibrary(libraryName);
            loaded = true;
            helper.logInfo(String.format("%s loaded", libraryName));
        } catch (UnsatisfiedLinkError ex) {
            final String msg = String.format("UnsatisfiedLinkError %s", ex.toString());
            helper.logError(msg);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public byte[] generateSalt() throws SecurityException {
        long start = System.currentTimeMillis();
        byte[] salt = randomBytes(SALT_LENGTH);
        // Logs the elapsed milliseconds.
        helper.logInfo(String.format("generateSalt %d ticks", System.currentTimeMillis() - start));
        return salt;
    }

    private static final int SALT_LENGTH = 32;

    private byte[] randomBytes(int saltLength) {
        byte[] salt = new byte[saltLength];
        // A new SecureRandom is made per call, and each salt is SALT_LENGTH (32) random bytes.
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(salt);
        return salt;
    }

    private byte[] combineWithDeviceId(byte[] salt) throws UnsupportedEncodingException {
        // The seed is the salt followed by the UTF-8 device ID, so a 32-byte salt and an
        // 8-character ASCII ID give a 40-byte seed.
        final byte[] deviceBytes = helper.getUniqueDeviceID().getBytes(StandardCharsets.UTF_8);
        final ByteBuffer byteBuffer = ByteBuffer.allocate(salt.length + deviceBytes.length);
        byteBuffer.put(salt).put(deviceBytes);
        return byteBuffer.array();
    }

    public byte[] encryptText(StringBuilder text, byte[] salt) throws SecurityException {
        try {
            byte[] seedBytes = combineWithDeviceId(salt);
            // Encode as UTF-8
            final ByteBuffer encoded = Charset.forName("UTF-8").newEncoder().encode(CharBuffer.wrap(text));
            // The encoder's buffer can be larger than its content, so only limit() bytes are
            // copied out as the plaintext input.
            final byte[] inputBytes = new byte[encoded.limit()];
            encoded.get(inputBytes);
            byte[] cipherBytes = getJni().encryptForTransient(inputBytes, seedBytes);
            // Hygiene: overwrite plaintext in memory
            Arrays.fill(inputBytes, (byte) 0x00);
            // Clears the whole backing array, including any bytes past the limit.
            Arrays.fill(encoded.array(), (byte) 0x00);
            Arrays.fill(seedBytes, (byte) 0x00);
            return cipherBytes;
        } catch (CharacterCodingException | UnsupportedEncodingException e) {
            throw new SecurityException("UnsupportedEncodingException");
        }
    }

    public byte[] encryptBytes(byte[] text, byte[] salt) throws SecurityException {
        try {
            byte[] seedBytes = combineWithDeviceId(salt);
            // The caller's plaintext array is not cleared here.
            byte[] cipherBytes = getJni().encryptForTransient(text, seedBytes);
            // overwrite seed in memory
            Arrays.fill(seedBytes, (byte) 0x00);
            return cipherBytes;
        } catch (UnsupportedEncodingException e) {
            throw new SecurityException("UnsupportedEncodingException");
        }
    }

    // Returns the decrypted text, or null when decryption yields nothing
    public StringBuilder decryptText(byte[] cipherBytes, byte[] salt) throws SecurityException {
        try {
            byte[] seedBytes = combineWithDeviceId(salt);
            byte[] plainBytes = getJni().decryptForTransient(cipherBytes, seedBytes);
            // A null result from the bridge is passed on as null, which
            // ProtectedString.toPlainString checks for.
            if (plainBytes == null) return null;
            // Decode from UTF-8 to string builder
            final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
            final ByteBuffer byteBuffer = ByteBuffer.wrap(plainBytes);
            // Malformed UTF-8 throws CharacterCodingException, which is rethrown below as
            // SecurityException.
            final CharBuffer charBuffer = decoder.decode(byteBuffer); // CharacterCodingException
            final StringBuilder plainSB = new StringBuilder(charBuffer);
            // Hygiene: overwrite plaintext in memory
            Arrays.fill(plainBytes, (byte) 0x00);
            Arrays.fill(byteBuffer.array(), (byte) 0x00);
            Arrays.fill(seedBytes, (byte) 0x00);
            return plainSB;
        } catch (CharacterCodingException | UnsupportedEncodingException e) {
            throw new SecurityException("UnsupportedEncodingException");
        }
    }

    public byte[] decryptBytes(byte[] cipherBytes, byte[] salt) throws SecurityException {
        try {
            byte[] seedBytes = combineWithDeviceId(salt);
            byte[] plainBytes = getJni().decryptForTransient(cipherBytes, seedBytes);
            // Hygiene: overwrite seed in memory
            Arrays.fill(seedBytes, (byte) 0x00);
            // Plaintext is returned as is; clearing it is up to the caller.
            return plainBytes;
        } catch (UnsupportedEncodingException e) {
            throw new SecurityException("UnsupportedEncodingException");
        }
    }

    protected SecurityJNI getJni() {
        return securityJni;
    }

    /**
     * Package-private, so code in this package can replace the native bridge for this instance.
     */
    void setJni(SecurityJNI securityJni) {
        this.securityJni = securityJni;
    }

}
