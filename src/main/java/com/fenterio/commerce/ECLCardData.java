/*
 * Carries card read results for a payment: encrypted track data and CVV with their ksn, masked
 * PAN, PIN, account type and the reader's capabilities. Jackson builds it through the constructor
 * from source, entry capability and entry mode, then fills the other annotated fields, and callers
 * set the rest through setters. Entry mode is fixed at construction, while every other field can
 * change later. The cardholder verification method is not stored but derived from whether a PIN is
 * present.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Card data used for a payment
 */
public class ECLCardData {

    /**
     * Encrypted values are stored and returned as opaque strings, and this class never decrypts or
     * inspects them.
     */
    @JsonProperty("encryptedCvv")
    private String encryptedCvv;

    @JsonProperty("ksn")
    private String ksn;

    @JsonProperty("encryptedCombineTrackData")
    private String encryptedCombineTrackData;

    /**
     * Account type, like most fields, is null until set or bound from JSON.
     */
    @JsonProperty("accountType")
    private ECLAccountType accountType;

    /**
     * Whether this is null decides getCardholderVerificationMethod: any non-null value means PIN.
     */
    @JsonProperty("cardReaderPin")
    private ECLCardReaderPin cardReaderPin;

    /**
     * Lookup input for extra-charge eligibility, held apart from the track data fields and set
     * through its own setter.
     */
    @JsonProperty("extraChargeLookupData")
    private ECLCardEligibilityLookupData extraChargeLookupData;

    /**
     * Lists are stored by reference, so later changes to the caller's list show up here.
     */
    @JsonProperty("cardholderVerificationCapabilities")
    private List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities;

    @JsonProperty("pinLengthCapability")
    private ECLCardReaderPinLengthCapability pinLengthCapability;

    @JsonProperty("terminalOutputCapabilities")
    private List<ECLTerminalOutputCapability> terminalOutputCapabilities;

    /**
     * The masked PAN is stored as supplied, and nothing here applies or checks masking.
     */
    @JsonProperty("maskedPan")
    private String maskedPan;

    /**
     * Protected, unlike most fields, so subclasses can read or assign it directly without the
     * setter.
     */
    @JsonProperty("pinEntryCapability")
    protected ECLCardReaderPinEntryCapability pinEntryCapability;

    @JsonProperty("catLevelIndicator")
    private ECLCatLevelIndicator catLevelIndicator;

    /**
     * Also protected, for direct subclass access.
     */
    @JsonProperty("mposAcceptanceDevice")
    protected ECLMposAcceptanceDeviceMode mposAcceptanceDevice;

    /**
     * Left null unless set, with no default applied, unlike trackDataFormat.
     */
    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;

    /**
     * Format of the encrypted card data.
     */
    @JsonProperty("trackDataFormat")
    private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;

    /**
     * Option to confirm if extra charge amount is considered correct.
     */
    @JsonProperty("extraChargeConfirmationOption")
    private ECLExtraChargeConfirmationOption extraChargeConfirmationOption = ECLExtraChargeConfirmationOption.UNSET;

    /**
     * Source and posEntryCapability come from the constructor but can be replaced later through
     * setters.
     */
    @JsonProperty("source")
    private ECLCardEntryType source;

    @JsonProperty("posEntryCapability")
    private ECLPosEntryCapability posEntryCapability;

    /**
     * Final and without a setter, so the entry mode given to the constructor stays for the
     * object's lifetime.
     */
    @JsonProperty("posEntryMode")
    private final ECLPosEntryMode posEntryMode;

    /**
     * Jackson uses this constructor, passing the source, posEntryCapability and posEntryMode JSON
     * values, and parameters absent from the JSON arrive as null.
     */
    @JsonCreator
    public ECLCardData(@JsonProperty("source") ECLCardEntryType source,
                       @JsonProperty("posEntryCapability")  ECLPosEntryCapability posEntryCapability,
                       @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode) {
        this.source = source;
        this.posEntryCapability = posEntryCapability;
        this.posEntryMode = posEntryMode;
    }

    public ECLPosEntryCapability getPosEntryCapability() {
        return posEntryCapability;
    }

    public void setPosEntryCapability(ECLPosEntryCapability posEntryCapability) {
        this.posEntryCapability = posEntryCapability;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public ECLCardEntryType getSource() {
        return source;
    }

    public void setSource(ECLCardEntryType source) {
        this.source = source;
    }

    public ECLAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(ECLAccountType accountType) {
        this.accountType = accountType;
    }

    public ECLCardReaderPin getCardReaderPin() {
        return cardReaderPin;
    }

    public void setCardReaderPin(ECLCardReaderPin cardReaderPin) {
        this.cardReaderPin = cardReaderPin;
    }

    public String getEncryptedCvv() {
        return encryptedCvv;
    }

    public void setEncryptedCvv(String encryptedCvv) {
        this.encryptedCvv = encryptedCvv;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getEncryptedCombineTrackData() {
        return encryptedCombineTrackData;
    }

    public void setEncryptedCombineTrackData(String encryptedCombineTrackData) {
        this.encryptedCombineTrackData = encryptedCombineTrackData;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    /**
     * Passing null replaces the UNSPECIFIED default with null, since the setter does not guard
     * against it.
     */
    public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }

    /**
     * As with the track data format, passing null here overwrites the UNSET default.
     */
    public void setExtraChargeConfirmationOption(
        ECLExtraChargeConfirmationOption extraChargeConfirmationOption) {
        this.extraChargeConfirmationOption = extraChargeConfirmationOption;
    }

    public ECLExtraChargeConfirmationOption getExtraChargeConfirmationOption() {
        return extraChargeConfirmationOption;
    }

    public void setExtraChargeLookupData(
        ECLCardEligibilityLookupData extraChargeLookupData) {
        this.extraChargeLookupData = extraChargeLookupData;
    }

    public ECLCardEligibilityLookupData getExtraChargeLookupData() {
        return extraChargeLookupData;
    }

    public ECLCardReaderPinEntryCapability getPinEntryCapability() {
        return pinEntryCapability;
    }

    public void setPinEntryCapability(ECLCardReaderPinEntryCapability pinEntryCapability) {
        this.pinEntryCapability = pinEntryCapability;
    }

    public ECLMposAcceptanceDeviceMode getMposAcceptanceDevice() {
        return mposAcceptanceDevice;
    }

    public void setMposAcceptanceDevice(ECLMposAcceptanceDeviceMode mposAcceptanceDevice) {
        this.mposAcceptanceDevice = mposAcceptanceDevice;
    }

    public List<ECLCardholderVerificationCapability> getCardholderVerificationCapabilities() {
        return cardholderVerificationCapabilities;
    }

    /**
     * May contain multiple terminal CVM capabilities.
     */
    public void setCardholderVerificationCapabilities(List<ECLCardholderVerificationCapability> cardholderVerificationCapabilities) {
        // Replaces the whole list reference rather than merging entries, and passing null clears
        // it.
        this.cardholderVerificationCapabilities = cardholderVerificationCapabilities;
    }

    public ECLCardReaderPinLengthCapability getPinLengthCapability() {
        return pinLengthCapability;
    }

    public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability) {
        this.pinLengthCapability = pinLengthCapability;
    }

    public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {
        return terminalOutputCapabilities;
    }

    /**
     * May contain multiple terminal output capabilities.
     */
    public void setTerminalOutputCapabilities(List<ECLTerminalOutputCapability> terminalOutputCapabilities) {
        this.terminalOutputCapabilities = terminalOutputCapabilities;
    }

    /**
     * Derived on each call rather than stored: a non-null cardReaderPin gives PIN, otherwise
     * NO_CVM_PERFORMED, whatever the verification capabilities list or signature option hold.
     * Example: after setCardReaderPin(null) the result switches back to NO_CVM_PERFORMED.
     */
    public ECLCardholderVerificationMethod getCardholderVerificationMethod(){
        if (cardReaderPin != null) {
            return ECLCardholderVerificationMethod.PIN;
        }

        return ECLCardholderVerificationMethod.NO_CVM_PERFORMED;
    }

    public ECLCatLevelIndicator getCatLevelIndicator() {
        return catLevelIndicator;
    }

    public void setCatLevelIndicator(ECLCatLevelIndicator catLevelIndicator) {
        this.catLevelIndicator = catLevelIndicator;
    }

    /**
     * Returns the signature option.
     * @return the {@link ECLSignatureOption}
     */
    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    /**
     * Sets a signature request for a transaction
     * @param signatureOption {@link ECLSignatureOption}
     */
    public void setSignatureOption(ECLSignatureOption signatureOption) {
        // Stored as given, and it does not affect the result of getCardholderVerificationMethod.
        this.signatureOption = signatureOption;
    }

    /**
     * Returns true regardless of field values; the method is not final, so a subclass can override
     * it.
     */
    public boolean canApplySurcharge() {
        return true;
    }
}
