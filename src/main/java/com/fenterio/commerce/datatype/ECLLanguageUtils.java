package com.fenterio.commerce.datatype;

/**
 * Only English/US, English/CA and French/CA count as supported. Every other pair needs a fallback.
 */
public class ECLLanguageUtils
{

  /**
   * Determines whether a languageCode is supported or not.
   * @param languageInformation the language information code to process
   * @return true if languageCode is supported and not equal to {@link ECLLanguageCode#UNSET UNSET} or {@link ECLLanguageCode#UNKNOWN UNKNOWN}
   */
  public static boolean isLanguageSupported(ECLLanguageInformation languageInformation)
  {
    boolean supported = false;

    if (languageInformation != null)
    {
      supported = isLanguageSupported(languageInformation.getLanguageCode(), languageInformation.getCountryCode());
    }

    return supported;
  }

  /**
   * Determines whether a languageCode is supported or not.
   * @param languageCode the language code to process
   * @param countryCode the country code to process
   * @return true if languageCode is supported and not equal to {@link ECLLanguageCode#UNSET UNSET} or {@link ECLLanguageCode#UNKNOWN UNKNOWN}
   */
  public static boolean isLanguageSupported(ECLLanguageCode languageCode, ECLCountryCode countryCode)
  {
    // A null language or country is never supported.
    if (languageCode == null || countryCode == null)
    {
      return false;
    }
    
    switch (languageCode)
    {
      case ENGLISH:
        // No default case, so any other English country falls through to the false result.
        switch (countryCode)
        {
          case US:
          case CA:
            return true;
        }
      break;
          
      case FRENCH:
        if (countryCode == ECLCountryCode.CA)
        {
          return true;
        }
      break;
    }
    
    return false;
  }

  /**
   * Gets the fall back language information to use when the language information is not supported.
   * @param languageInformation the language code to process
   * @return languageCode supported value
   */
  public static ECLLanguageInformation getFallbackLanguage(ECLLanguageInformation languageInformation)
  {
    // A null argument gets English/US.
    if (languageInformation == null)
    {
      return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
    }

    if (isLanguageSupported(languageInformation))
    {
      // A supported input comes back as the same instance, raw codes included. Fallbacks are new
      // objects without raw codes.
      return languageInformation;
    }

    return getFallbackLanguage(languageInformation.getLanguageCode(), languageInformation.getCountryCode());
  }

  /**
   * Gets the fall back language information to use when the language information is not supported.
   * @param languageCode the language code to process
   * @param countryCode the country code to process
   * @return languageCode supported value
   */
  public static ECLLanguageInformation getFallbackLanguage(ECLLanguageCode languageCode, ECLCountryCode countryCode)
  {
    if (languageCode == null)
    {
      return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
    }

    if (isLanguageSupported(languageCode, countryCode))
    {
      return new ECLLanguageInformation(languageCode, countryCode);
    }

    // A known language keeps itself and takes its default country: FRENCH with any non-CA country
    // becomes French/CA.
    switch (languageCode)
    {
      case ENGLISH:
        return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);

      case FRENCH:
        return new ECLLanguageInformation(ECLLanguageCode.FRENCH, ECLCountryCode.CA);
    }

    // Reached only for UNSET or UNKNOWN languages. Canada gives English/CA, any other country
    // English/US.
    if (countryCode == ECLCountryCode.CA)
    {
      return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.CA);
    }

    return new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
  }

  /**
   * Method to check if language information has a language value
   * @param languageInformation the language information to analyze
   * @return when true if the language information has a language value different from {@link ECLLanguageCode#UNSET UNSET} and
   * {@link ECLLanguageCode#UNKNOWN UNKNOWN}
   */
  public static boolean hasLanguageValue(ECLLanguageInformation languageInformation)
  {
    return languageInformation != null &&
        languageInformation.getLanguageCode() != ECLLanguageCode.UNSET &&
        languageInformation.getLanguageCode() != ECLLanguageCode.UNKNOWN;
  }
}
