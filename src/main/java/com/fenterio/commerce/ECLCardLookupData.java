/*
 * Holds the card details handed to a card lookup, built along one of three paths: encrypted track
 * data with its format, entry mode, source and optional online PIN block; a PAN token, which fixes
 * the source to TOKEN; or sensitive card data, which fixes the source to MANUALLY_ENTERED. Each
 * constructor fills the final fields and sets the ones its path does not use to null, so which
 * getters return non-null shows which path built the object. Optional details such as zip code,
 * reader attributes, capabilities and EMV values are added afterwards through setters. Jackson
 * maps the object to and from JSON, rebuilding it through the track-data constructor.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * A data structure used to provide card reader data or other identifying
 * information about a payment card in order to look it up.
 */
public class ECLCardLookupData {
    /**
     * The softPos fields have no getters or setters here, so they are filled and read only through
     * their JSON properties.
     */
    @JsonProperty("softPosTransactionId")
    private String softPosTransactionId;
    @JsonProperty("softPosType")
    private String softPosType;

    @JsonProperty("source")
    private final ECLCardEntryType source;
    /**
     * Serialized under the name cardEntryType, not posEntryMode; the creator parameter and the
     * getter use the same name, and all three must stay in step so that the value written is the
     * one read back.
     */
    @JsonProperty("cardEntryType")
    private final ECLPosEntryMode posEntryMode;
    @JsonProperty("zipCode")
    private String zipCode;
    @JsonProperty("cardReaderAttributes")
    private ECLCardReaderAttributes cardReaderAttributes;
    @JsonProperty("cardholderVerificationCapabilities")
    private List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities;
    @JsonProperty("terminalOutputCapabilities")
    private List<ECLTerminalOutputCapability> terminalOutputCapabilities;
    @JsonProperty("tlvDataMap")
    private Map<String, String> tlvDataMap;
    @JsonProperty("emvKeyDate")
    private String emvKeyDate;
    @JsonProperty("ksn")
    private final String ksn;

    @JsonProperty("encryptedTrackData")
    private final String encryptedTrackData;
    @JsonProperty("trackDataFormat")
    private final ECLTrackDataFormat trackDataFormat;
    @JsonProperty("onlinePinBlock")
    private final String onlinePinBlock;
    @JsonProperty("onlinePinBlockKsn")
    private final String onlinePinBlockKsn;
    /**
     * Not a JSON property and not a creator parameter, so an object built from JSON always has
     * null card data; only the card-data constructor sets it.
     */
    private final ECCSensitiveDataInterface cardData;
    @JsonProperty("pinLengthCapability")
    private ECLCardReaderPinLengthCapability pinLengthCapability;
    @JsonProperty("address")
    private String address;
    @JsonProperty("mposAcceptanceDevice")
    private ECLMposAcceptanceDeviceMode mposAcceptanceDevice;
    @JsonProperty("catLevelIndicator")
	private ECLCatLevelIndicator catLevelIndicator;
    @JsonProperty("shopperInteractionType")
	private ECLShopperInteractionType shopperInteractionType;
    /**
     * Not final: the constructors set it to null except on the token path, yet setPanToken can
     * attach a token to an object built from track or card data.
     */
    @JsonProperty("panToken")
    private ECLPanToken panToken;
    @JsonProperty("credentialOnFileType")
    private ECLCredentialOnFileType credentialOnFileType;
    @JsonProperty("credentialOnFileData")
    private String credentialOnFileData;
    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;
    @JsonProperty("softPosEncryptedData")
    private String softPosEncryptedData;
    @JsonProperty("softPosTerminalProfileId")
    private String softPosTerminalProfileId;
    @JsonProperty("softPosDeviceId")
    private String softPosDeviceId;

    public ECLCardLookupData(String ksn, String encryptedTrackData, ECLTrackDataFormat trackDataFormat, ECLPosEntryMode posEntryMode, ECLCardEntryType source) {
        // Delegates with both online PIN fields null, so getOnlinePinBlock and
        // getOnlinePinBlockKsn return null for objects built this way.
        this(ksn, encryptedTrackData, trackDataFormat, posEntryMode, source, null, null);
    }

    /**
     * Jackson calls this constructor when reading JSON, matching each parameter by its property
     * name; panToken and cardData start null, and the remaining annotated fields are set after
     * construction.
     */
    @JsonCreator
    public ECLCardLookupData(
    	@JsonProperty("ksn") String ksn,
    	@JsonProperty("encryptedTrackData") String encryptedTrackData,
    	@JsonProperty("trackDataFormat") ECLTrackDataFormat trackDataFormat,
    	@JsonProperty("cardEntryType") ECLPosEntryMode posEntryMode,
    	@JsonProperty("source") ECLCardEntryType source,
        @JsonProperty("onlinePinBlock") String onlinePinBlock,
        @JsonProperty("onlinePinBlockKsn") String onlinePinBlockKsn) {

        this.ksn = ksn;
        this.encryptedTrackData = encryptedTrackData;
        this.trackDataFormat = trackDataFormat;
        this.panToken = null;
        this.cardData = null;
        this.posEntryMode = posEntryMode;
        this.source = source;
        this.onlinePinBlock = onlinePinBlock;
        this.onlinePinBlockKsn = onlinePinBlockKsn;
    }

    /**
     * Token path: every track, entry-mode and PIN field is null and source is TOKEN, whatever the
     * token holds.
     */
    public ECLCardLookupData(ECLPanToken panToken) {
        this.ksn = null;
        this.encryptedTrackData = null;
        this.trackDataFormat = null;
        this.panToken = panToken;
        this.cardData = null;
        this.posEntryMode = null;
        this.source = ECLCardEntryType.TOKEN;
        this.onlinePinBlock = null;
        this.onlinePinBlockKsn = null;
    }

    /**
     * Manual path: the sensitive card data is kept as given and source is MANUALLY_ENTERED;
     * posEntryMode is left null rather than derived from the source.
     */
    public ECLCardLookupData(ECCSensitiveDataInterface cardData) {
        this.ksn = null;
        this.encryptedTrackData = null;
        this.trackDataFormat = null;
        this.panToken = null;
        this.cardData = cardData;
        this.posEntryMode = null;
        this.source = ECLCardEntryType.MANUALLY_ENTERED;
        this.onlinePinBlock = null;
        this.onlinePinBlockKsn = null;
    }

    public String getKsn() {
        return this.ksn;
    }

    public String getEncryptedTrackData() {
        return this.encryptedTrackData;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return this.trackDataFormat;
    }

    public ECCSensitiveDataInterface getCardData() {
        return this.cardData;
    }

    @JsonProperty("cardEntryType")
    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public ECLCardEntryType getSource() {
        return this.source;
    }

    public String getOnlinePinBlock() {
        return onlinePinBlock;
    }

    public String getOnlinePinBlockKsn() {
        return onlinePinBlockKsn;
    }

    /**
     * Returns this so the zip code can be chained onto construction, e.g. new
     * ECLCardLookupData(token).setZipCode(zip); the other setters return void and cannot be
     * chained.
     */
    public ECLCardLookupData setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setCardReaderAttributes(ECLCardReaderAttributes cardReaderAttributes) {
        this.cardReaderAttributes = cardReaderAttributes;
    }

    public ECLCardReaderAttributes getCardReaderAttributes() {
        return cardReaderAttributes;
    }

    public List<ECLCardholderVerificationCapability> getCardholderVerificationCapabilities() {
        return cardholderVerificationCapabilities;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through the
     * getter; the same holds for the terminal output list and the tlv data map.
     */
    public void setCardholderVerificationCapabilities(List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities) {
        this.cardholderVerificationCapabilities = cardholderVerificationCapabilities;
    }

    public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {
        return this.terminalOutputCapabilities;
    }

    public void setTerminalOutputCapabilities(List<ECLTerminalOutputCapability> terminalOutputCapabilities) {
        this.terminalOutputCapabilities = terminalOutputCapabilities;
    }

    public Map<String, String> getTlvDataMap() {
        return tlvDataMap;
    }

    public void setTlvDataMap(Map<String, String> tlvDataMap) {
        this.tlvDataMap = tlvDataMap;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public ECLCardReaderPinLengthCapability getPinLengthCapability() {
        return pinLengthCapability;
    }

    public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability) {
        this.pinLengthCapability = pinLengthCapability;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ECLMposAcceptanceDeviceMode getMposAcceptanceDevice() {
        return mposAcceptanceDevice;
    }

    public void setMposAcceptanceDevice(ECLMposAcceptanceDeviceMode mposAcceptanceDevice) {
        this.mposAcceptanceDevice = mposAcceptanceDevice;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }

	public ECLCatLevelIndicator getCatLevelIndicator() {
		return catLevelIndicator;
	}

	public void setCatLevelIndicator(ECLCatLevelIndicator catLevelIndicator) {
		this.catLevelIndicator = catLevelIndicator;
	}

    public ECLShopperInteractionType getShopperInteractionType() {
        return shopperInteractionType;
    }

    public void setShopperInteractionType(ECLShopperInteractionType shopperInteractionType) {
        this.shopperInteractionType = shopperInteractionType;
    }

    public ECLPanToken getPanToken() {
        return panToken;
    }

    /**
     * Replaces whatever token the constructor set; on the token path source stays TOKEN even if
     * null is passed here.
     */
    public void setPanToken(ECLPanToken panToken) {
        this.panToken = panToken;
    }

    public ECLCredentialOnFileType getCredentialOnFileType() {
        return credentialOnFileType;
    }

    public void setCredentialOnFileType(ECLCredentialOnFileType credentialOnFileType) {
        this.credentialOnFileType = credentialOnFileType;
    }

    public String getCredentialOnFileData() {
        return credentialOnFileData;
    }

    /**
     * Set independently of credentialOnFileType; neither setter reads or changes the other.
     */
    public void setCredentialOnFileData(String credentialOnFileData) {
        this.credentialOnFileData = credentialOnFileData;
    }
}
