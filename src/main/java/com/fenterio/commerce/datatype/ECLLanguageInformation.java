package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The enum fields never start as null: both default to UNSET. The raw fields hold the caller's
 * text, or null when none was given.
 */
public class ECLLanguageInformation implements Serializable
{
  /**
   * The language code.
   */
  @JsonProperty("languageCode")
  private ECLLanguageCode languageCode = ECLLanguageCode.UNSET;

  /**
   * Raw language code.
   */
  @JsonProperty("rawLanguageCode")
  private String rawLanguageCode = null;

  /**
   * The country code.
   */
  @JsonProperty("countryCode")
  private ECLCountryCode countryCode = ECLCountryCode.UNSET;

  /**
   * Raw country code.
   */
  @JsonProperty("rawCountryCode")
  private String rawCountryCode = null;

  /**
   * Constructor.
   */
  private ECLLanguageInformation()
  {
    // Nothing to do here.
  }

  /**
   * Constructor.
   * @param languageCode the language code.
   * @param countryCode the country code.
   */
  public ECLLanguageInformation(ECLLanguageCode languageCode, ECLCountryCode countryCode)
  {
    // A null argument keeps the UNSET default. This constructor leaves both raw codes null.
    if (languageCode != null)
    {
      this.languageCode = languageCode;
    }

    if (countryCode != null)
    {
      this.countryCode = countryCode;
    }
  }

  /**
   * Constructor.
   * @param languageCode the language code.
   * @param countryCode the country code.
   * @param rawLanguageCode the raw language code.
   * @param rawCountryCode the raw country code.
   */
  public ECLLanguageInformation(ECLLanguageCode languageCode, ECLCountryCode countryCode, String rawLanguageCode, String rawCountryCode)
  {
    if (languageCode != null)
    {
      this.languageCode = languageCode;
    }
    // Stored as given, null included. It is not checked against the enum code.
    this.rawLanguageCode = rawLanguageCode;

    if (countryCode != null)
    {
      this.countryCode = countryCode;
    }
    this.rawCountryCode = rawCountryCode;
  }

  /**
   * Accessor for the languageCode property.
   * @return the languageCode.
   */
  public ECLLanguageCode getLanguageCode()
  {
    return this.languageCode;
  }

  /**
   * Mutator for the languageCode property.
   * @param languageCode the languageCode to set. If null, then the language is set to {@link ECLLanguageCode#UNSET UNSET}
   */
  public void setLanguageCode(ECLLanguageCode languageCode)
  {
    this.languageCode = languageCode == null ? ECLLanguageCode.UNSET : languageCode;
  }

  /**
   * Mutator for the countryCode property.
   * @param countryCode the countryCode to set. If null, then the country is set to {@link ECLCountryCode#UNSET UNSET}
   */
  public void setCountryCode(ECLCountryCode countryCode)
  {
    this.countryCode = countryCode == null ? ECLCountryCode.UNSET : countryCode;
  }

  /**
   * Accessor for the rawLanguageCode property.
   * @return The raw language code as it was set.
   */
  public String getRawLanguageCode()
  {
    return rawLanguageCode;
  }

  /**
   * Accessor for the countryCode property.
   * @return the countryCode.
   */
  public ECLCountryCode getCountryCode()
  {
    return this.countryCode;
  }

  /**
   * Accessor for the rawCountryCode property.
   * @return The raw country code as it was set.
   */
  public String getRawCountryCode()
  {
    return this.rawCountryCode;
  }

  /**
   * Gets languageCode and countryCode values as string joined with "_".
   * @return languageCode and countryCode values joined with "_".
   */
  public String valueAsString()
  {
    // Joins the language value with the country constant's name: ENGLISH and US give "EN_US".
    return languageCode.getValue() + '_' + countryCode.name();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }

    // Uses instanceof, so subclass instances can compare equal.
    if (!(o instanceof ECLLanguageInformation))
    {
      return false;
    }

    ECLLanguageInformation that = (ECLLanguageInformation)o;

    // Enums are compared by identity and raw strings null-safely. Same codes with different raw
    // text are therefore unequal.
    return languageCode == that.getLanguageCode() && countryCode == that.getCountryCode() &&
      Objects.equals(rawLanguageCode, that.getRawLanguageCode()) &&
      Objects.equals(rawCountryCode, that.getRawCountryCode());
  }

  @Override
  public int hashCode()
  {
    // Hashes the same four fields equals compares, so equal objects hash alike.
    return Objects.hash(languageCode, countryCode, rawLanguageCode, rawCountryCode);
  }

  /**
   * Determines the ECLLanguageInformation value from a String.
   * @param allLanguageInformation the value to convert to an ECLLanguageInformation, separated by "_".
   * @return the ECLLanguageInformation representation of the provided value. An empty ECLLanguageInformation is returned if allLanguageInformation is null or empty.
   */
  public static ECLLanguageInformation getLanguageFromString(String allLanguageInformation)
  {
    // Null or empty input returns this instance: both codes UNSET, raw codes null.
    ECLLanguageInformation response = new ECLLanguageInformation();

    if (allLanguageInformation != null && !allLanguageInformation.isEmpty())
    {
      // "fr_CA" gives FRENCH and the country lookup of "CA". Parts after the second are ignored,
      // and no country part leaves UNSET.
      String[] languages = allLanguageInformation.split("_");
      ECLLanguageCode languageCode = ECLLanguageCode.getLanguageCodeFromString(languages[0]);

      ECLCountryCode countryCode = ECLCountryCode.UNSET;

      if (languages.length > 1)
      {
        countryCode = ECLCountryCode.getCountryCodeFromString(languages[1]);
      }

      // The parsed text is not kept as raw codes.
      response = new ECLLanguageInformation(languageCode, countryCode);
    }

    return response;
  }
}
