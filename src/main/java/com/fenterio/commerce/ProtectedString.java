/*
 * Holds a string or byte array only as ciphertext plus a salt, and decrypts into a fresh
 * StringBuilder whenever the content is read or edited. Each constructor creates its own
 * SecurityHelper. Text and edits pass through storeBuilder, which draws a new salt, encrypts,
 * records the length and overwrites the plaintext builder with 'X'. Readers decrypt, copy out what
 * they need and mask the temporary builder. Because the salt is replaced on every store, the
 * ciphertext changes after each edit even when the text does not.
 */
package com.fenterio.commerce;

import java.util.Arrays;

// Keeps text or bytes encrypted in memory; plaintext is only exposed transiently
class ProtectedString
{
    public ProtectedString(String plainText) {
        initFromString(plainText);
    }

    private void initFromString(String plainText) {
        security = new SecurityHelper();
        // A null string is stored as the encryption of empty text, so salt and ciphertext are set
        // and the length is 0.
        if (plainText == null) {
            plainText = "";
        }
        StringBuilder sb = new StringBuilder(plainText);
        storeBuilder(sb);
    }

    public ProtectedString(byte[] plainBytes) {
        initFromBytes(plainBytes);
    }

    private void initFromBytes(byte[] plainBytes) {
        security = new SecurityHelper();
        // Unlike the string path, null or empty bytes skip encryption entirely, as encryptAndStore
        // shows.
        encryptAndStore(plainBytes);
    }

    public ProtectedString(byte[] cipherText, byte[] salt) {
        initFromEncrypted(cipherText, salt);
    }

    private void initFromEncrypted(byte[] cipherText, byte[] salt) {
        security = new SecurityHelper();
        this.cipherText = cipherText;
        this.salt = salt;
        // Decrypting once here is the only way to learn the character length of existing
        // ciphertext; the plaintext is masked straight after.
        StringBuilder text = decrypt();
        this.length = text.length();
        overwriteWithMask(text);
    }

    public ProtectedString() {
        initFromString("");
    }

    private SecurityHelper security;

    private byte[] cipherText;
    private byte[] salt;
    private int length;

    private void encryptAndStore(byte[] plainBytes) {
        if (plainBytes == null || plainBytes.length == 0) {
            // Returning here leaves salt and cipherText null and length 0.
            return;
        }
        this.salt = security.generateSalt();
        this.cipherText = security.encryptBytes(plainBytes, salt);
        this.length = plainBytes.length;
        // The caller's array is zeroed after encryption, so this constructor consumes its
        // argument.
        zeroBytes(plainBytes);
    }

    private void storeBuilder(StringBuilder sb) {
        this.salt = security.generateSalt();
        this.cipherText = security.encryptText(sb, salt);
        // Length is read before masking, because masking keeps the length but destroys the
        // content.
        this.length = sb.length();
        // The builder passed in is overwritten, so callers such as append and replaceRange must
        // not reuse it afterwards.
        overwriteWithMask(sb);
    }

    /**
     * Returns a new plaintext builder that the caller owns and should mask when done; it is null
     * when the native layer returns nothing.
     */
    public StringBuilder decrypt() {
        return security.decryptText(cipherText, salt);
    }

    public String toPlainString() {
        StringBuilder plainText = decrypt();
        if (plainText == null) {
            return null;
        }
        String plainString = plainText.toString();
        // Only the temporary builder is masked; the returned String keeps the text.
        overwriteWithMask(plainText);
        return plainString;
    }

    public byte[] decryptToBytes() {
        // The returned array is plaintext that the caller owns.
        return security.decryptBytes(cipherText, salt);
    }

    private void overwriteWithMask(StringBuilder sb) // sanitize
    {
        for (int ii = 0; ii < sb.length(); ii++) {
            sb.setCharAt(ii, 'X');
        }
    }

    private void zeroBytes(byte[] b) // sanitize
    {
        for (int ii = 0; ii < b.length; ii++) {
            b[ii] = 0;
        }
    }

    // getters
    public int getLength() {
        return length;
    }

    public void clear() {
        // Re-encrypts empty text under a fresh salt rather than nulling the fields, so later
        // decrypts still have ciphertext to work on.
        storeBuilder(new StringBuilder());
    }

    public void append(char keyChar) {
        // Decrypts, appends and re-encrypts; storeBuilder then masks the decrypted builder.
        storeBuilder(decrypt().append(keyChar));
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public byte[] getSalt() {
        return salt;
    }

    /**
     * Replaces the length characters starting at index with a single character, so "abcdef" with
     * ('*', 1, 3) becomes "a*ef".
     */
    public void replaceRange(char replacementChar, int index, int length) {
        StringBuilder sb = decrypt();
        final int maxIndex = index + length;
        // maxIndex < 0 catches index + length overflowing int. On a rejected range the stored
        // value stays unchanged and only the decrypted copy is masked.
        if (index < 0 || maxIndex < 0 || maxIndex > sb.length()) {
            overwriteWithMask(sb);
        } else {
            sb.delete(index, index + length);
            sb.insert(index, replacementChar);
            storeBuilder(sb);
        }
    }

    public void deleteRange(int index, int length) {
        final int maxIndex = index + length;
        StringBuilder sb = decrypt();
        if (index < 0 || maxIndex < 0 || maxIndex > sb.length()) {
            overwriteWithMask(sb);
        } else {
            sb.delete(index, index + length);
            storeBuilder(sb);
        }
    }

    public int charAt(int index) {
        // Bounds come from the stored length, so an out-of-range index returns 0 without
        // decrypting.
        if (index < 0 || index >= getLength()) {
            return 0;
        }
        final StringBuilder sb = decrypt();
        char c = sb.charAt(index);
        overwriteWithMask(sb);
        return c;
    }

    // Copy with the middle masked by 'X', keeping up to copyFromStart leading and copyFromEnd trailing characters
    public String maskedCopy(int copyFromStart, int minMaskLength, int copyFromEnd) {
        final StringBuilder sb = decrypt();
        int len = sb.length();
        if (minMaskLength > len) {
            minMaskLength = len;
        }
        if (copyFromStart > len) {
            // A count that exceeds the length is cut to len - 1, not to len, and never below 0.
            copyFromStart = Math.max(len - 1, 0);
        }
        if (copyFromEnd > len) {
            copyFromEnd = Math.max(len - 1, 0);
        }
        // Shrinks both kept ends by one per pass until the masked middle is long enough. Take
        // "1234567890" with keep 4 and 4 and a minimum mask of 4: the middle is 2, one pass gives
        // 3 and 3 and a middle of 4, so the result is "123XXXX890". The loop ends because
        // minMaskLength was capped at len and both ends stop at 0.
        while ((len - (copyFromStart + copyFromEnd)) < minMaskLength) {
            if (copyFromStart > 0) {
                copyFromStart--;
            }
            if (copyFromEnd > 0) {
                copyFromEnd--;
            }
        }
        for (int ii = copyFromStart; ii < (sb.length() - copyFromEnd); ii++) {
            sb.setCharAt(ii, 'X');
        }
        String rv = sb.toString();
        overwriteWithMask(sb); // sanitize
        return rv;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProtectedString)) {
            return false;
        }
        ProtectedString other = (ProtectedString) obj;
        final byte[] otherCipherText = other.cipherText;
        // Two instances without ciphertext are equal only if both lack it.
        if (otherCipherText == null || cipherText == null) {
            return otherCipherText == cipherText;
        }
        int len = otherCipherText.length;
        if (len != this.cipherText.length) {
            return false;
        }
        // Compares ciphertext bytes only; neither the salt nor the decrypted text is consulted.
        return Arrays.equals(otherCipherText, cipherText);
    }

}
