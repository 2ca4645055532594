package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant's value is also its lookup key, so two constants must never share a value.
 */
public enum ECLLanguageCode implements Serializable
{
  /**
   * The uninitialized value.
   */
  UNSET("UNSET"),
  /**
   * An unknown language code, used when a value was provided but we're unable to determine the code
   * for the value.
  */
  UNKNOWN("UNKNOWN"),
  /**
   * The languageCode representing English.
   */
  ENGLISH("EN"),
  /**
   * The languageCode representing French.
   */
  FRENCH("FR");

  /**
  * A reference to all of the ECLLanguageCodes indexed by String value.
   */
  private static final Map<String, ECLLanguageCode> codesByValue = new HashMap<>();

  /**
   * Runs once at class load. Keys are the upper-case values, which is why lookups upper-case their
   * input.
   */
  static
  {
    for (ECLLanguageCode code : EnumSet.allOf(ECLLanguageCode.class))
    {
      codesByValue.put(code.getValue(), code);
    }
  }

  /**
   * The String value of the languageCode.
   */
  private final String value;

  /**
   * Constructor.
   * @param value the String value of the ECLLanguageCode.
   */
  ECLLanguageCode(String value)
  {
    this.value = value;
  }

  /**
   * Gets the String value of the ECLLanguageCode.
   * @return the String value of the ECLLanguageCode.
   */
  public String getValue()
  {
    return this.value;
  }

  /**
   * Determines the ECLLanguageCode value from a String.
   * @param value the value to convert to an ECLLanguageCode. Can be null.
   * @return the ECLLanguageCode representation of the provided value.
   */
  public static ECLLanguageCode getLanguageCodeFromString(String value)
  {
    // Null input gives UNKNOWN, not UNSET.
    ECLLanguageCode response = UNKNOWN;

    if (value != null)
    {
      // Matching ignores case, so "fr" gives FRENCH and "unset" gives UNSET.
      response = codesByValue.get(value.toUpperCase());
      response = response == null ? UNKNOWN : response;
    }

    return response;
  }

  /**
   * Determines the ECLLanguageCodes values from a String.
   * @param value the value to convert to an ECLLanguageCode. Can be null.
   * @param delimiter the delimiter used to separate multiple language codes from the value.
   * @return the ECLLanguageCode representation of the provided value.
   */
  public static List<ECLLanguageCode> getLanguageCodesFromString(String value, String delimiter)
  {
    // Null value or delimiter returns an immutable empty list. Otherwise the returned list can be
    // modified.
    List<ECLLanguageCode> response = Collections.emptyList();

    if (value != null && delimiter != null)
    {
      // Spaces are dropped unless the delimiter contains one, so "EN, FR" split on "," gives
      // ENGLISH, FRENCH. split treats the delimiter as a regular expression.
      value = !delimiter.contains(" ") ? value.replace(" ", "") : value;

      response = new ArrayList<>();
      String[] values = value.split(delimiter);

      for (String singleValue : values)
      {
        // Unmatched pieces stay in the list as UNKNOWN instead of being skipped.
        response.add(getLanguageCodeFromString(singleValue));
      }
    }

    return response;
  }

  /**
   * Determines whether a languageCode is known or not.
   * @param languageCode the language code to process
   * @return true if languageCode is different from null,
   * {@link ECLLanguageCode#UNSET UNSET} and {@link ECLLanguageCode#UNKNOWN UNKNOWN} (otherwise false).
   */
  public static boolean isKnownLanguageCode(ECLLanguageCode languageCode)
  {
    return languageCode != null && languageCode != UNSET && languageCode != UNKNOWN;
  }
}
