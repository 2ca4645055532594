package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that represents EMV data.
 *
 */
public class ECLEmvCardData extends ECLCardData {

    /**
     * Tag keys are uppercase hex strings, and HashMap lookups are case-sensitive. A map keyed
     * "9f10" makes these getters return null.
     */
    private static final String ISSUER_APPLICATION_DATA_TAG = "9F10";
    private static final String APPLICATION_CRYPTOGRAM_TAG = "9F26";
    private static final String APPLICATION_CURRENCY_CODE_TAG = "9F42";

    @JsonProperty("tlvDataAsString")
    private String tlvDataAsString;
    @JsonProperty("tlvDataMap")
    private Map<String, String> tlvDataMap = new HashMap<>();
    @JsonProperty("emvCardEntryType")
    private ECLEmvCardEntryType emvCardEntryType = ECLEmvCardEntryType.UNSET;
    @JsonProperty("applicationProvider")
    private ECLEmvApplicationProviderRid applicationProvider;
    @JsonProperty("macValue")
    private String macValue;
    private String offlineChipResult;
    private String applicationPrimaryAccountNumber;
    private String applicationLabel;
    private String applicationName;
    private String applicationExpiration;
    /**
     * The JSON key is "isEmvContactFallback", not the field name. The setter is
     * setIsEmvContactFallback.
     */
    @JsonProperty("isEmvContactFallback")
    private boolean emvContactFallback;
    @JsonProperty("emvKeyDate")
    private String emvKeyDate;
    private ECLCardType cardType;
    private boolean fallback;
    private String terminalAuthorizationCode;
    private String dependentDataFormat;
    private ECCSensitiveDataInterface tlvKsn;

    /**
     * Jackson builds instances through this constructor. The card entry type is read from the JSON
     * key "source", not "cardEntryType".
     */
    @JsonCreator
    public ECLEmvCardData(@JsonProperty("applicationProvider") ECLEmvApplicationProviderRid applicationProvider,
                          @JsonProperty("source") ECLCardEntryType cardEntryType,
                          @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
                          @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode,
                          @JsonProperty("tlvDataAsString") String tlvDataAsString,
                          @JsonProperty("tlvDataMap") Map<String, String> tlvDataAsMap)
    {
        super(cardEntryType, posEntryCapability, posEntryMode);
        // EMV card data always starts with account type UNSET, whatever the superclass constructor
        // set.
        setAccountType(ECLAccountType.UNSET);
        this.applicationProvider = applicationProvider;
        this.tlvDataAsString = tlvDataAsString;
        // A null map leaves tlvDataMap empty, so the tag getters return null. A non-null map is
        // copied, not shared with the caller.
        if (tlvDataAsMap != null)
        {
            this.tlvDataMap.putAll(tlvDataAsMap);
        }
    }

    public ECLEmvApplicationProviderRid getApplicationProvider()
    {
        return applicationProvider;
    }

    public void setEmvApplicationProviderRid(ECLEmvApplicationProviderRid applicationProvider)
    {
        this.applicationProvider = applicationProvider;
    }

    public ECLCardEntryType getCardEntryType()
    {
        return getSource();
    }

    public void setEmvCardEntryType(ECLEmvCardEntryType emvCardEntryType)
    {
        this.emvCardEntryType = emvCardEntryType;
    }

    public ECLEmvCardEntryType getEmvCardEntryType()
    {
        return emvCardEntryType;
    }

    /**
     * A String representation of the card's Emv TLV data.
     *
     * @return the TLV data as a String.
     */
    public String getTlvDataAsString() {
        // Card data read from a reader carries only the tag map (tags such as a MAC may be added to
        // it later), so its string is made from the map when asked for.
        if (tlvDataAsString == null && tlvDataMap != null && !tlvDataMap.isEmpty()) {
            try {
                return TlvDictionaryTranslator.translateToString(tlvDataMap);
            } catch (TlvDictionaryTranslator.TlvJniInitializationException e) {
                return null;
            }
        }
        return tlvDataAsString;
    }

    public void setTlvDataAsString(String tlvDataAsString)
    {
        this.tlvDataAsString = tlvDataAsString;
    }

    /**
     * A Map of the card's EMV Tags (key) and their values (value.)
     *
     * @return Tags and their values.
     */
    public Map<String, String> getTlvDataAsMap()
    {
        // Returns a copy, so changing the result does not change this card data.
        return new HashMap<>(tlvDataMap);
    }

    public void setTlvDataAsMap(Map<String, String> tlvDataAsMap)
    {
        // Unlike the constructor, this stores the given map itself rather than a copy. Later
        // changes by the caller show through the tag getters.
        tlvDataMap = tlvDataAsMap;
    }

    /**
     * The card's tags themselves, not a copy: tags put into the result belong to this card data.
     * JSON carries them as tlvDataMap.
     */
    @JsonIgnore
    public HashMap<String, String> getTlvData()
    {
        if (!(tlvDataMap instanceof HashMap)) {
            tlvDataMap = tlvDataMap == null ? new HashMap<>() : new HashMap<>(tlvDataMap);
        }
        return (HashMap<String, String>) tlvDataMap;
    }

    /**
     * Replaces the tags; the TLV string is made anew from them.
     */
    public void setTlvData(HashMap<String, String> tlvData)
    {
        tlvDataMap = tlvData;
        tlvDataAsString = null;
    }

    /**
     * The KSN of the PIN block in the reader's TLV data, or null.
     */
    @JsonIgnore
    public ECCSensitiveDataInterface getTlvKsn()
    {
        return tlvKsn;
    }

    public void setFallback(boolean fallback)
    {
        this.fallback = fallback;
    }

    public void setTerminalAuthorizationCode(String terminalAuthorizationCode)
    {
        this.terminalAuthorizationCode = terminalAuthorizationCode;
    }

    public void setDependentDataFormat(String dependentDataFormat)
    {
        this.dependentDataFormat = dependentDataFormat;
    }

    public String getMacValue()
    {
        return macValue;
    }

    public void setMacValue(String macValue)
    {
        this.macValue = macValue;
    }

    /**
     * Returns the Issuer Application Data from the EMV tag 0x9f10
     */
    public String getIssuerApplicationData()
    {
        return tlvDataMap.get(ISSUER_APPLICATION_DATA_TAG);
    }

    /**
     * Returns the Application Cryptogram from the EMV tag 0x9f26
     */
    public String getApplicationCryptogram()
    {
        return tlvDataMap.get(APPLICATION_CRYPTOGRAM_TAG );
    }

    /**
     * Returns the Application Currency Code from the EMV tag 0x9f42
     */
    public String getApplicationCurrencyCode()
    {
        return tlvDataMap.get(APPLICATION_CURRENCY_CODE_TAG);
    }

    /**
     * True indicates a fallback from EMV_CONTACTLESS to EMV_CONTACT.
     *
     */
    public boolean isEmvContactFallback()
    {
        return emvContactFallback;
    }

    public void setIsEmvContactFallback(boolean isEmvContactFallback)
    {
        emvContactFallback = isEmvContactFallback;
    }

    public String getEmvKeyDate()
    {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate)
    {
        this.emvKeyDate = emvKeyDate;
    }

    /**
     * Returns the Card Holder Verification Method from the EMV tag 0x9f34 if exists
     * else return ECLCardholderVerificationMethod.NO_CVM_PERFORMED
     * */
    @Override
    public ECLCardholderVerificationMethod getCardholderVerificationMethod() {
        // CVM Results come from tag 9F34. A null map gives NO_CVM_PERFORMED. An absent tag is
        // passed to EmvUtil.convertCvmr as null.
        return tlvDataMap == null ? ECLCardholderVerificationMethod.NO_CVM_PERFORMED : EmvUtil.convertCvmr(tlvDataMap.get("9F34"));
    }

    /**
     * Builds the EMV card data of a reader's authorization request. The tags are the EMV tags of
     * the TLV data, the application provider comes from them, the entry mode from the entry type,
     * the KSN from the TLV data's encryption KSN and the PIN entry capability from the PIN entry
     * methods the terminal offers.
     */
    public static class Builder
    {
        private ECLCardType cardType;
        private ECLCardEntryType cardEntryType;
        private ECLPosEntryCapability posEntryCapability;
        private EnumSet<ECLCardholderVerificationCapability> terminalAvailablePinEntryMethods;
        private IngenicoTlvData tlvData;
        private List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities;
        private List<ECLTerminalOutputCapability> terminalOutputCapabilities;

        public Builder cardType(ECLCardType cardType)
        {
            this.cardType = cardType;
            return this;
        }

        public Builder cardEntryType(ECLCardEntryType cardEntryType)
        {
            this.cardEntryType = cardEntryType;
            return this;
        }

        public Builder posEntryCapability(ECLPosEntryCapability posEntryCapability)
        {
            this.posEntryCapability = posEntryCapability;
            return this;
        }

        public Builder terminalAvailablePinEntryMethods(EnumSet<ECLCardholderVerificationCapability> terminalAvailablePinEntryMethods)
        {
            this.terminalAvailablePinEntryMethods = terminalAvailablePinEntryMethods;
            return this;
        }

        public Builder tlvData(IngenicoTlvData tlvData)
        {
            this.tlvData = tlvData;
            return this;
        }

        public Builder cardholderVerificationCapabilities(List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities)
        {
            this.cardholderVerificationCapabilities = cardholderVerificationCapabilities;
            return this;
        }

        public Builder terminalOutputCapabilities(List<ECLTerminalOutputCapability> terminalOutputCapabilities)
        {
            this.terminalOutputCapabilities = terminalOutputCapabilities;
            return this;
        }

        public ECLEmvCardData build()
        {
            HashMap<String, String> tags = new HashMap<>();
            if (tlvData != null) {
                for (String tag : tlvData.getEmvTags()) {
                    tags.put(tag, tlvData.getEmvTagValue(tag));
                }
            }
            ECLPosEntryMode posEntryMode = cardEntryType == ECLCardEntryType.EMV_PROXIMITY
                    ? ECLPosEntryMode.EMV_CHIP_PROXIMITY : ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;
            ECLEmvCardData cardData = new ECLEmvCardData(ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(tags),
                    cardEntryType, posEntryCapability, posEntryMode, null, tags);
            cardData.cardType = cardType;
            if (tlvData != null) {
                cardData.setKsn(tlvData.getEncryptionKsn());
                cardData.setEmvKeyDate(tlvData.getEmvKeyDate());
                if (tlvData.getEncryptedPinBlockKsn() != null) {
                    cardData.tlvKsn = new ECCSensitiveData(tlvData.getEncryptedPinBlockKsn());
                }
            }
            boolean pinEntry = terminalAvailablePinEntryMethods != null
                    && (terminalAvailablePinEntryMethods.contains(ECLCardholderVerificationCapability.PIN_ENCIPHERED_ONLINE)
                        || terminalAvailablePinEntryMethods.contains(ECLCardholderVerificationCapability.PIN_ENCIPHERED_OFFLINE)
                        || terminalAvailablePinEntryMethods.contains(ECLCardholderVerificationCapability.PIN_PLAINTEXT_OFFLINE));
            cardData.setPinEntryCapability(pinEntry ? ECLCardReaderPinEntryCapability.PIN_CAPABLE : ECLCardReaderPinEntryCapability.PIN_INCAPABLE);
            cardData.setCardholderVerificationCapabilities(cardholderVerificationCapabilities);
            cardData.setTerminalOutputCapabilities(terminalOutputCapabilities);
            return cardData;
        }
    }
}
