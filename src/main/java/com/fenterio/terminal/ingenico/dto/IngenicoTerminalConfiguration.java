/*
 * Holds one card terminal's settings: its language, country and currency codes, a debit network
 * choice for each of five card brands, surcharge, service fee and pinless debit preferences, and
 * some reader values such as the EMV key date and the daily reboot time. There are three ways to
 * build one. The no-argument constructor leaves every field at its initializer default. The value
 * constructor replaces those defaults only with non-null arguments, except the three fee-related
 * preferences, which it stores as given. The copy constructor copies field by field, making a new
 * supported-languages list but sharing every other referenced object. The surcharge and service
 * fee preferences are final, so they are fixed once construction ends.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.terminal.ingenico.PinEncryptionMethod;

import java.util.ArrayList;
import java.util.List;

public class IngenicoTerminalConfiguration {
   
   /**
    * Starts at 1 while supportedLanguages starts empty, and nothing here ties the two together.
    * Only the copy constructor changes this value after the initializer runs.
    */
   private int supportedLanguagesCount = 1;
   /**
    * Each constructor keeps these UNSET defaults whenever it is given null. The setters below
    * store null as given.
    */
   private ECLLanguageCode defaultLanguageCode = ECLLanguageCode.UNSET;
   private ECLLanguageCode currentLanguageCode = ECLLanguageCode.UNSET;
   private ECLCountryCode countryCode = ECLCountryCode.UNSET;
   private ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;
   /**
    * The getter returns this list itself, so changes a caller makes to it change this
    * configuration.
    */
   private List<ECLLanguageCode> supportedLanguages = new ArrayList<>();
   /**
    * This field and the next four hold one choice per card brand. They stay UNSET unless the value
    * constructor gets a preferences object or setDebitNetworkPreference is called for that brand.
    */
   private ECLDebitNetworkChoice visaDebitNetworkChoice = ECLDebitNetworkChoice.UNSET;
   private ECLDebitNetworkChoice mastercardDebitNetworkChoice = ECLDebitNetworkChoice.UNSET;
   private ECLDebitNetworkChoice discoverDebitNetworkChoice = ECLDebitNetworkChoice.UNSET;
   private ECLDebitNetworkChoice amexDebitNetworkChoice = ECLDebitNetworkChoice.UNSET;
   private ECLDebitNetworkChoice cupDebitNetworkChoice = ECLDebitNetworkChoice.UNSET;
   /**
    * Final, so every constructor must assign it. The no-argument constructor assigns null.
    */
   private final ECLSurchargePreference surchargePreference;
   private final ECLServiceFeePreference serviceFeePreference;
   /**
    * Null until setTerminalCapabilitiesBaseline is called. The copy constructor shares this
    * reference rather than duplicating the object.
    */
   private IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = null;
   private ECLTerminalCardholderInputMode terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET;
   private ECLPinlessDebitPreference pinlessDebitPreference;
   private String emvKeyDate;
   private String cardReaderDailyRebootTime;
   /**
    * Defaults to 0, and only the copy constructor assigns it.
    */
   private long timeDiffMillis;
   private PinEncryptionMethod pinEncryptionMethod;
   private String ingenicoFirmwareVersion;
  
   /**
    * The final preference fields must be given a value on every path, so this constructor sets
    * both to null.
    */
   public IngenicoTerminalConfiguration() {
      surchargePreference = null;
      serviceFeePreference = null;
   }
   
   /**
    * Constructs the object with attribute values passed in as parameters
    * @param defaultLanguageCode
    * @param currentLanguageCode
    * @param countryCode
    * @param currencyCode
    * @param preferences
    * @param surchargePreference
    * @param serviceFeePreference 
    * @param terminalCardholderInputMode
    * @param pinlessDebitPreference
    */
   public IngenicoTerminalConfiguration(
         ECLLanguageCode defaultLanguageCode,
         ECLLanguageCode currentLanguageCode,
         ECLCountryCode  countryCode,
         ECLCurrencyCode currencyCode,
         ECLDebitNetworkPreferences preferences,
         ECLSurchargePreference surchargePreference,  
         ECLServiceFeePreference serviceFeePreference,
         ECLTerminalCardholderInputMode terminalCardholderInputMode,
         ECLPinlessDebitPreference pinlessDebitPreference) {
      
      // Each null check keeps the field's UNSET initializer, so a null argument never replaces a
      // default.
      if(defaultLanguageCode != null) {
         this.defaultLanguageCode = defaultLanguageCode;
      }
      
      if(currentLanguageCode != null) {
         this.currentLanguageCode = currentLanguageCode;
      }
      
      if (countryCode != null) {
         this.countryCode = countryCode; 
      }     
      
      if (currencyCode != null) {
         this.currencyCode = currencyCode;
      }
      
      // When preferences is null, all five brand choices stay UNSET. Otherwise each one takes
      // whatever the preferences object reports for that brand.
      if (preferences != null) {
         visaDebitNetworkChoice         = preferences.getPreference(ECLCardBrand.VISA);
         mastercardDebitNetworkChoice   = preferences.getPreference(ECLCardBrand.MASTERCARD);
         discoverDebitNetworkChoice     = preferences.getPreference(ECLCardBrand.DISCOVER);
         amexDebitNetworkChoice         = preferences.getPreference(ECLCardBrand.AMERICAN_EXPRESS);
         cupDebitNetworkChoice          = preferences.getPreference(ECLCardBrand.CUP);
      }
      
      // Unlike the codes above, these preferences are stored even when the argument is null.
      this.surchargePreference = surchargePreference;
      this.serviceFeePreference = serviceFeePreference;
      
      if(terminalCardholderInputMode != null) {
         this.terminalCardholderInputMode = terminalCardholderInputMode;
      }
      
      this.pinlessDebitPreference = pinlessDebitPreference;
   }
   
   /**
    * Copy constructor
    * @param configuration
    */
   public IngenicoTerminalConfiguration(IngenicoTerminalConfiguration configuration) {
      // When configuration is null, every non-final field keeps its initializer value: UNSET
      // codes, a count of 1 and an empty list. The result then matches the no-argument
      // constructor.
      if(configuration != null) { 
         this.defaultLanguageCode = configuration.getDefaultLanguageCode();
         this.currentLanguageCode = configuration.getCurrentLanguageCode();
         this.countryCode = configuration.getCountryCode(); 
         this.currencyCode = configuration.getCurrencyCode();
         this.supportedLanguagesCount = configuration.getSupportedLanguagesCount();
         // Wrapping the list in a new ArrayList keeps later adds and removes on either object from
         // showing in the other. The elements themselves are shared.
         this.supportedLanguages = new ArrayList<>(configuration.getSupportedLanguages());
         this.visaDebitNetworkChoice = configuration.visaDebitNetworkChoice;
         this.mastercardDebitNetworkChoice = configuration.mastercardDebitNetworkChoice;
         this.discoverDebitNetworkChoice = configuration.discoverDebitNetworkChoice;
         this.amexDebitNetworkChoice = configuration.amexDebitNetworkChoice;
         this.cupDebitNetworkChoice = configuration.cupDebitNetworkChoice;
         this.emvKeyDate = configuration.emvKeyDate;
         this.cardReaderDailyRebootTime = configuration.cardReaderDailyRebootTime;
         this.timeDiffMillis = configuration.timeDiffMillis;
         this.pinEncryptionMethod = configuration.pinEncryptionMethod;
         this.terminalCapabilitiesBaseline = configuration.getTerminalCapabilitiesBaseline();
         this.terminalCardholderInputMode = configuration.getTerminalCardholderInputMode();
         this.pinlessDebitPreference = configuration.pinlessDebitPreference;
         this.ingenicoFirmwareVersion = configuration.ingenicoFirmwareVersion;
      }
      
      // These final fields are assigned outside the if block because Java requires them to be
      // assigned on the path where configuration is null too.
      this.surchargePreference = configuration==null ? null : configuration.surchargePreference;
      this.serviceFeePreference = configuration==null ? null : configuration.serviceFeePreference;
   }
   
   /**
    * Gets the default language setting
    * @return defaultLanguageCode
    */
   public ECLLanguageCode getDefaultLanguageCode() {
      return defaultLanguageCode;
   }

   /**
    * Gets the current language setting
    * @return currentLanguageCode
    */
   public ECLLanguageCode getCurrentLanguageCode() {
      return currentLanguageCode;
   }

   /**
    * Gets the country code
    * @return countryCode
    */
   public ECLCountryCode getCountryCode() {
      return countryCode;
   }

   /**
    * Gets the currency code
    * @return currencyCode
    */
   public ECLCurrencyCode getCurrencyCode() {
      return currencyCode;
   }
   
   /**
    * Gets the card reader daily re-boot time
    * @return cardReaderDailyRebootTime
    */
   public String getCardReaderDailyRebootTime() {
      return cardReaderDailyRebootTime;
   }
   
   public long getTimeDiffMillis() {
      return timeDiffMillis;
   }
   
   /**
    * Gets supportedLanguagesCount
    * @return supportedLanguagesCount
    */
 	public int getSupportedLanguagesCount() {
	   return supportedLanguagesCount;
	}
	
	/**
	 * Gets supportedLanguages
	 * @return supportedLanguages
	 */
	public List<ECLLanguageCode> getSupportedLanguages() {
	   // Returns the live list, not a copy.
	   return supportedLanguages;
	}
	
	/**
	 * 
	 * @return ServiceFee
	 */
	public ECLServiceFeePreference getServiceFeePreference() {
	   return serviceFeePreference;
	}
	
	public ECLSurchargePreference getSurchargePreference() {
	   return surchargePreference;
	}

	public ECLPinlessDebitPreference getPinlessDebitPreference() {
	   return pinlessDebitPreference;
	}
	
	/**
	 * Stores the argument as given, including null. This differs from the value constructor, which
	 * ignores a null language code.
	 */
	public void setCurrentLanguageCode(ECLLanguageCode currentLanguageCode){
	   this.currentLanguageCode = currentLanguageCode;
	}
	
	public void setDefaultLanguageCode(ECLLanguageCode defaultLanguageCode){
      this.defaultLanguageCode = defaultLanguageCode;
   }

   /**
    * Returns the stored choice for the five handled brands. A null brand, or any other brand,
    * gives UNSET. For example, a configuration built with null preferences returns UNSET for VISA.
    */
   public ECLDebitNetworkChoice getDebitNetworkPreference(ECLCardBrand cardBrand) {
      if (cardBrand == null) {
         return ECLDebitNetworkChoice.UNSET;
      }
      
      switch (cardBrand) {
         case VISA :            return visaDebitNetworkChoice;
         case MASTERCARD :      return mastercardDebitNetworkChoice;
         case DISCOVER :        return discoverDebitNetworkChoice;
         case AMERICAN_EXPRESS: return amexDebitNetworkChoice;
         case CUP :             return cupDebitNetworkChoice;
         default: return ECLDebitNetworkChoice.UNSET;
      }
   }
   
   public void setDebitNetworkPreference(ECLCardBrand cardBrand, ECLDebitNetworkChoice debitNetworkChoice) {
      // A null brand changes nothing. A null choice is stored as UNSET, so the per-brand fields
      // set here never hold null. Brands outside the five handled ones fall through to the default
      // branch and are ignored.
      if (cardBrand == null) {
         return;
      } else if (debitNetworkChoice == null) {
         debitNetworkChoice = ECLDebitNetworkChoice.UNSET;
      }
      
      switch (cardBrand) {
         case VISA :             visaDebitNetworkChoice = debitNetworkChoice; break;
         case MASTERCARD :       mastercardDebitNetworkChoice = debitNetworkChoice; break;
         case DISCOVER :         discoverDebitNetworkChoice = debitNetworkChoice; break;
         case AMERICAN_EXPRESS : amexDebitNetworkChoice = debitNetworkChoice; break;
         case CUP :              cupDebitNetworkChoice = debitNetworkChoice; break;
         default: break;
      }
   }
   
   public void setEmvKeyDate(String newEmvKeyDate) {
      emvKeyDate = newEmvKeyDate;
   }
   
   public String getEmvKeyDate() {
      return emvKeyDate;
   }
   
   public void setIngenicoFirmwareVersion(String version) {
      ingenicoFirmwareVersion = version;
   }

   public void setTerminalCapabilitiesBaseline(IngenicoEmvTerminalCapabilities baseline) {
      terminalCapabilitiesBaseline = baseline;
   }
   
   public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaseline() {
      return terminalCapabilitiesBaseline;
   }
   
   public ECLTerminalCardholderInputMode getTerminalCardholderInputMode() {
      return terminalCardholderInputMode;
   }
   
   public PinEncryptionMethod getPinEncryptionMethod() {
      return pinEncryptionMethod;
   }
}
