package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonIgnore;

/** Sensitive Data exposed in interfaces. */
@SupportedSince(Version="5.2.0")
public interface ECCSensitiveDataInterface {

  /**
   * Get number of characters available.
   *
   * @return number of characters available, zero if unencrypted data not available.
   */
  int getLength();
  /**
   * Get the sensitive data (decrypt).
   *
   * Please avoid assigning this to long lived variables and references as that circumvents the
   * protection attempts being made. If found to be necessary, clients should attempt to clear
   * those variables programmatically after use.
   *
   * Will return null if no unencrypted data is available.
   *
   * @return the decrypted data.
   */
  @JsonIgnore
  String getData();

  /**
   * Get binary content of sensitive data.
   *
   * @return byte-array representing unencrypted, raw sensitive data.
   */
  @JsonIgnore
  byte[] getDataInRawForm();


  /**
   * Get the encrypted data.
   *
   * @return the encrypted data.
   */
  @SupportedSince(Version= "6.5.0")
  byte[] getCipherText();

  /**
   * Get the random data used for keying the encryption.
   *
   * For more info on this aspect, see getCipherText().
   *
   * @return key random data.
   */
  @SupportedSince(Version= "6.5.0")
  byte[] getKeyRandomData();

  /**
   * Access some of the data.
   *
   * @param position location to read character from.
   * @return character value at the position.
   */
  @JsonIgnore
  int charAt(int position);
}
