package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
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
    private final ECLEmvApplicationProviderRid applicationProvider;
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
}
