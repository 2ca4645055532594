package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Container that protects sensitive data by encrypting it.
 */
@SupportedSince(Version = "2.4.0")
public class ECCSensitiveData implements ECCSensitiveDataInterface {

  /**
   * Stays null when the security library is not loaded. Every method below checks it and then
   * returns 0 or null, and edits do nothing, so such an instance acts as permanently empty.
   */
  private ProtectedString mBuffer;

  /**
   * Create sensitive data.
   *
   * When using this constructor, care should be taken not to log the provided data.
   *
   * @param plainText text of the sensitive data.
   */
  public ECCSensitiveData(String plainText) {
    // Without the security library the text is not stored at all. The instance still builds
    // without error but holds no data.
    if (SecurityHelper.isLoaded()) {
      mBuffer = new ProtectedString(plainText);
    }
  }

  /**
   * Create sensitive data.
   *
   * @param plainBytes Bytes of the sensitive data.
   */
  public ECCSensitiveData(byte[] plainBytes) {
    if (SecurityHelper.isLoaded()) {
      mBuffer = new ProtectedString(plainBytes);
    }
  }

  /**
   * Create empty sensitive data.
   */
  public ECCSensitiveData() {
    if (SecurityHelper.isLoaded()) {
      mBuffer = new ProtectedString();
    }
  }

  /**
   * Create sensitive data from existing encrypted data. Useful for re-creating a protected
   * instance based on existing data.
   *
   * @param cipherBytes encrypted bytes of the sensitive data.
   * @param wrappingKeySalt random data used for keying the encrypted data.
   */
  public ECCSensitiveData(byte[] cipherBytes, byte[] wrappingKeySalt) {
    // Rebuilds a container from values read back through getCipherText and getKeyRandomData. Both
    // are handed to ProtectedString unchanged.
    if (SecurityHelper.isLoaded()) {
      mBuffer = new ProtectedString(cipherBytes, wrappingKeySalt);
    }
  }

  /**
   * @return number of characters you can ask for.
   */
  @Override
  public int getLength() {
    // Zero covers both an empty container and one created without the security library, so callers
    // cannot tell these apart from the length.
    int rc = 0;
    if (mBuffer != null) {
      rc = mBuffer.getLength();
    }
    return rc;
  }

  /**
   * Generally not useful by code but required for serialization.
   *
   * @return encrypted data, or null if unavailable.
   */
  @Override
  public byte[] getCipherText() {
    byte[] rc = null;
    if (mBuffer != null) {
      rc = mBuffer.getCipherText();
    }
    return rc;
  }

  /**
   * Generally not useful by code but required for serialization.
   *
   * @return random data used for keying the encryption, or null if unavailable.
   */
  @Override
  public byte[] getKeyRandomData() {
    byte[] rc = null;
    if (mBuffer != null) {
      rc = mBuffer.getSalt();
    }
    return rc;
  }

  /** @return Reader instance for ECCSensitiveData object. */
  @JsonIgnore
  public Reader getReader() {
    // The Reader keeps a reference to this instance, not a copy. Later edits through an Editor
    // show up in it.
    return new Reader(this);
  }

  /** @return Editor instance for ECCSensitiveData object. */
  @JsonIgnore
  public Editor getEditor() {
    // The Editor changes this instance in place. Every holder of this object sees its edits.
    return new Editor(this);
  }

  /**
   * Get the decrypted data from inside the sensitive container.
   *
   * Please avoid assigning this to long lived variables and references as that circumvents the
   * protection attempts being made. If found to be necessary, clients should attempt to clear those
   * variables programmatically after use.
   *
   * @return null if no data is present.
   */
  @Override
  public String getData() {
    String rc = null;
    if (mBuffer != null) {
      rc = mBuffer.toPlainString();
    }
    return rc;
  }

  /**
   * Get the decrypted data from inside the sensitive container.
   *
   * Please avoid assigning this to long lived variables and references as that circumvents the
   * protection attempts being made. If found to be necessary, clients should attempt to clear
   * those variables programmatically after use.
   *
   * @return null if no data is present.
   */
  @Override
  public byte[] getDataInRawForm() {
    byte[] rc = null;
    if (mBuffer != null) {
      rc = mBuffer.decryptToBytes();
    }
    return rc;
  }

  /**
   * The private mutators below are reached only through Editor, which keeps the public type free
   * of modifiers.
   */
  private void clearData() {
    if (mBuffer != null) {
      mBuffer.clear();
    }
  }

  private void appendData(char c) {
    if (mBuffer != null) {
      mBuffer.append(c);
    }
  }

  private void replaceData(char v, int start, int finish) {
    if (mBuffer != null) {
      mBuffer.replaceRange(v, start, finish);
    }
  }

  private void removeData(int start, int finish) {
    if (mBuffer != null) {
      mBuffer.deleteRange(start, finish);
    }
  }

  /**
   * Return a sub-set of data where sensitive data is masked from view.
   *
   * @return the masked string, or null if no data is present.
   */
  public String getMaskedString(int prefix, int postfix, int mask) {
    // Returns null when there is no buffer. How prefix, postfix and mask are applied is up to
    // ProtectedString.maskedCopy.
    String filler = null;
    if (mBuffer != null) {
      filler = mBuffer.maskedCopy(prefix, postfix, mask);
    }
    return filler;
  }

  @Override
  public int charAt(int index) {
    // Without a buffer this returns 0, which cannot be told apart from a stored character with
    // code 0.
    int rc = 0;

    if (mBuffer != null) {
      rc = mBuffer.charAt(index);
    }
    return rc;
  }
  
  /**
   * Compare two ECCSensitiveData instances. Result of this check uses underlying ProtectedString
   * equality check.
   * 
   * @param compare The thing we are comparing to. 
   * @return true if equal, false otherwise.
   */
  @Override
  public boolean equals(Object compare) {

    if (compare == this) {
      return true;
    }

    if (compare == null) {
      return false;
    }

    if (compare instanceof ECCSensitiveData) {
      ECCSensitiveData other = (ECCSensitiveData)compare;
      // Two instances that both lack a buffer are equal, for example two built without the
      // security library. An instance with a buffer never equals one without.
      if (this.mBuffer == null && other.mBuffer == null) {
        return true;
      }
      
      if (this.mBuffer != null && other.mBuffer != null) {
        // Equality is delegated to ProtectedString, so it follows that class's rules rather than
        // identity.
        return other.mBuffer.equals(this.mBuffer);
      }
    }
    return false;
  }

  /**
   * Utility class Reader.
   *
   * This is a read-only view of ECCSensitiveData objects.
   */
  public static class Reader {

    // Reference to the sensitive container being read.
    ECCSensitiveData source;

    /**
     * Private, so a Reader can only come from getReader and always wraps an existing instance.
     */
    private Reader(ECCSensitiveData source) {
      this.source = source;
    }

    /** @return number of characters available. */
    public int getLength() {
      return source.getLength();
    }

    /**
     * @param position position of character we are after.
     * @return character found at position.
     */
    public int characterAt(int position) {
      return source.charAt(position);
    }
  }

  /**
   * Utility class Editor.
   *
   * <p>
   * Editor instance for an instance of ECCSensitiveData data type. A reader only provides read
   * operations; an editor also provides modifier operations.
   */
  public static class Editor {

    /** reference to instance of sensitive data. */
    private ECCSensitiveData mData;

    /**
     * Create an Editor from an instance of an ECCSensitiveData instance.
     *
     * @param instance instance of sensitive data.
     */
    private Editor(ECCSensitiveData instance) {
      // Wraps the given instance without copying it, so edits apply to the caller's object.
      mData = instance;
    }

    /**
     * Create an Editor on a new, empty ECCSensitiveData instance.
     */
    public Editor() {
      // If the security library is not loaded, the new instance has no buffer and every edit is
      // silently ignored.
      this.mData = new ECCSensitiveData();
    }

    /** Remove all the data. */
    public void clear() {
      mData.clearData();
    }

    /** @return number of characters you can ask for. */
    public int getLength() {
      return mData.getLength();
    }

    /** @return the underlying ECCSensitiveData. */
    public ECCSensitiveData getData() {
      return mData;
    }

    /**
     * Add a character to the data instance.
     *
     * @param add char to add to the instance.
     */
    public void append(char add) {
      mData.appendData(add);
    }

    /**
     * Replace a range of characters in the data with the same character.
     *
     * @param reChar Character to replace data range with.
     * @param replaceStart Position to start.
     * @param replaceEnd Position to stop.
     */
    public void replace(char reChar, int replaceStart, int replaceEnd) {
      mData.replaceData(reChar, replaceStart, replaceEnd);
    }

    /**
     * Remove a range of characters from the data.
     *
     * @param removeStart Position to start.
     * @param removeEnd Position to stop.
     */
    public void remove(int removeStart, int removeEnd) {
      mData.removeData(removeStart, removeEnd);
    }

    /**
     * @param p the location to read the character from.
     * @return character at position.
     */
    public char at(int p) {
      // The int from charAt is narrowed to char. Without a buffer the 0 it returns becomes the
      // character with code 0.
      return (char) mData.charAt(p);
    }
  }

}
