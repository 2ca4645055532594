/*
 * Loads UTF-8 string tables for three fixed locales (en-US, en-CA, fr-CA) into a shared static
 * list and serves localized lookups from it. initialize must run first, because a lookup for a
 * locale whose table was not loaded returns null. A lookup either takes a Locale directly,
 * swapping in a default when it is null or unsupported, or maps an ECLLanguageInformation language
 * and country pair onto one of the three locales. A failed lookup yields null rather than an
 * exception, and the three-argument retrieveString turns that into a caller-supplied default
 * message.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringManager implements ECLCommerceStringInterface
{
    private static final String bundleName = "strings";
    private static final Logger logger = LoggerFactory.getLogger(StringManager.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, StringManager.class.getName());

    /**
     * initialize fills this in supportedLocales order, and each call appends. findBundle returns
     * the first match, so any later duplicates are never reached.
     */
    private static final List<Utf8ResourceBundle> bundles = new ArrayList<>();

    private static final Locale usLocale = new Locale("en", "US");
    private static final Locale englishCanadaLocale = new Locale("en", "CA");
    private static final Locale frenchCanadaLocale = new Locale("fr", "CA");
    
    /**
     * getString accepts a Locale only if Locale.equals matches one of these. A locale such as
     * fr-FR, or one carrying a variant, is replaced by the default.
     */
    private static final List<Locale> supportedLocales = 
            Arrays.asList( usLocale, englishCanadaLocale, frenchCanadaLocale );
    
    private static final Locale defaultLocale = usLocale;

    /**
     * Returns null on success. As soon as one locale fails to load it returns the
     * string-tables-not-found error. Tables loaded before the failure stay in the list, so earlier
     * locales remain usable.
     */
    public static ECCError initialize()
    {
        ECCError error = null;

        ResourceBundle bundle;
        Utf8ResourceBundle utf8Bundle;

        error = new ECLCommerceError(ECLCommerceError.Codes.ECLStringTablesNotFound);

        for (Locale locale : supportedLocales)
        {
            try
            {
                bundle = ResourceBundle.getBundle(bundleName, locale, new UTF8Control());
                utf8Bundle = new Utf8ResourceBundle(locale, bundle);

                bundles.add(utf8Bundle);
            }
            catch (Exception exception)
            {
                commerceLogger.error("Problem loading string tables for: {}", locale.getDisplayName());
                commerceLogger.debug("exception: {}", exception);

                return error;
            }
        }

        commerceLogger.debug("loaded string tables successfully");

        return null;
    }

    /**
     * Maps languageInfo to a locale through ECLCommerceStringManager and looks the id up. When
     * ECLStringUtil.isNullOrEmpty judges the result empty, defaultMessage is returned, so callers
     * still get a message for a missing key or before initialize.
     */
    public static String retrieveString(String stringId, String defaultMessage, ECLLanguageInformation languageInfo)
    {
        final String localizedString = getString(ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInfo), stringId);
                
        if(ECLStringUtil.isNullOrEmpty(localizedString, false))
            return defaultMessage;
        else
            return localizedString;
    }
    
    /**
     * Matches on language and country only, ignoring any variant or script. Returns null for a
     * null locale or when no table was loaded for it.
     */
    private static Utf8ResourceBundle findBundle(Locale locale)
    {
        if(locale == null)
            return null;
        
        for (Utf8ResourceBundle bundle : bundles)
        {
            if(locale.getLanguage().equals(bundle.getLocale().getLanguage()) &&
               locale.getCountry().equals(bundle.getLocale().getCountry()))
            {
                return bundle;
            }
        }

        return null;
    }

    @Override
    public String retrieveString(Locale locale, String stringId)
    {
        return getString(locale, stringId);
    }

    public static String getString(Locale locale, String key)
    {
        // For example, Locale("de","DE") is not in supportedLocales, so it is swapped for the
        // default locale from ECLCommerceStringManager.
        if(locale == null || !supportedLocales.contains(locale))
            locale = ECLCommerceStringManager.getDefaultLocale();

        // A blank key short-circuits to null without touching the tables.
        if (key == null || key.trim().isEmpty())
            return null;

        try
        {
            // Any exception from the lookup is caught and reported as null. That includes the one
            // raised when findBundle returns null because no table was loaded.
            return findBundle(locale).getString(key);
        }
        catch (Exception exception)
        {
            return null;
        }
    }
    
    public static String getString(String key, ECLLanguageInformation languageInfo)
    {
        return getString(getLocaleForECLLanguageInformation(languageInfo), key);
    }

    public static Locale getDefaultLocale()
    {
        return defaultLocale;
    }
    
    /**
     * Only ENGLISH/US, ENGLISH/CA and FRENCH/CA pick a specific locale. A null input, a null code
     * or any other pair gets getDefaultLocale. Example: FRENCH with US hits the inner default and
     * returns en-US, while ENGLISH with CA returns en-CA.
     */
    public static Locale getLocaleForECLLanguageInformation(ECLLanguageInformation languageInfo)
    {
        if(languageInfo == null || languageInfo.getLanguageCode() == null ||
           languageInfo.getCountryCode() == null)
            return getDefaultLocale();

        ECLLanguageCode langCode = languageInfo.getLanguageCode();
        ECLCountryCode countryCode = languageInfo.getCountryCode();

        switch(langCode)
        {
            case ENGLISH:
            {
                switch(countryCode)
                {
                    case US:
                    {
                        // US breaks out of both switches and reaches the final return of usLocale,
                        // which is the same locale as the default.
                        break;
                    }

                    case CA:
                    {
                        return englishCanadaLocale;
                    }

                    default:
                    {
                        return getDefaultLocale();
                    }
                }
                
                break;
            }

            case FRENCH:
            {
                switch(countryCode)
                {
                    case CA:
                    {
                        return frenchCanadaLocale;
                    }

                    default:
                    {
                        return getDefaultLocale();
                    }
                }
            }
            
            default:
            {
                return getDefaultLocale();
            }
        }

        return usLocale;
    }
}
