/*
 * Describes the card data sent for an extra-charge eligibility lookup, adding a lookup type,
 * charge type, confirmation option and amount-required flag to what ECLCardLookupData holds. Four
 * constructors cover sensitive card data, a PAN token, encrypted track data, and track data with
 * an online PIN block; the short track data constructor delegates to the full one. Only the token
 * constructor lets the caller set extraChargeAmountRequired, and only the two track data
 * constructors take a confirmation option; the others fix it at UNSET. Every field but the charge
 * type is final.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLCardEligibilityLookupData extends ECLCardLookupData {

    /**
     * Stored as given by the caller, and no constructor checks that it matches the form of data
     * actually passed.
     */
    @JsonProperty("lookupType")
    private final ExtraChargeLookupDataType lookupDataType;

    /**
     * The only non-final field here, so setExtraChargeLookupType can change it after construction.
     */
    @JsonProperty("extraChargeLookupType")
    private ECLExtraChargeType extraChargeLookupType;

    @JsonProperty("extraChargeConfirmationOption")
    private final ECLExtraChargeConfirmationOption extraChargeConfirmationOption;

    @JsonProperty("extraChargeAmountRequired")
    private final boolean extraChargeAmountRequired;

    /**
     * Constructor for CardEligibilityLookupData from sensitive card data.
     * The confirmation option is UNSET and extraChargeAmountRequired is false.
     */
    public ECLCardEligibilityLookupData(ExtraChargeLookupDataType lookupDataType, ECCSensitiveDataInterface data, ECLExtraChargeType extraChargeLookupType) {
        // The parent keeps the sensitive data, and this class adds only its lookup fields.
        super(data);

        this.lookupDataType = lookupDataType;
        this.extraChargeLookupType = extraChargeLookupType;
        this.extraChargeConfirmationOption = ECLExtraChargeConfirmationOption.UNSET;
        this.extraChargeAmountRequired = false;
    }

    /**
     * Constructor for CardEligibilityLookupData from a PAN token.
     * The confirmation option is UNSET.
     */
    public ECLCardEligibilityLookupData(ExtraChargeLookupDataType lookupDataType, ECLPanToken token, ECLExtraChargeType extraChargeLookupType, boolean extraChargeAmountRequired) {
        super(token);

        this.lookupDataType = lookupDataType;
        this.extraChargeLookupType = extraChargeLookupType;
        this.extraChargeConfirmationOption = ECLExtraChargeConfirmationOption.UNSET;
        this.extraChargeAmountRequired = extraChargeAmountRequired;
    }

    /**
     * Constructor for CardEligibilityLookupData from encrypted track data, without an online PIN block.
     */
    public ECLCardEligibilityLookupData(ExtraChargeLookupDataType lookupDataType,
                                        String ksn,
                                        String encryptedTrackData,
                                        ECLTrackDataFormat trackDataFormat,
                                        ECLExtraChargeType extraChargeLookupType,
                                        ECLExtraChargeConfirmationOption extraChargeConfirmationOption,
                                        ECLPosEntryMode cardEntryType,
                                        ECLCardEntryType source) {
        // Passes null for both the online PIN block and its ksn, so the result matches a full call
        // made without PIN data.
        this(lookupDataType, ksn, encryptedTrackData, trackDataFormat, extraChargeLookupType, extraChargeConfirmationOption, null, null, cardEntryType, source);
    }

    /**
     * Jackson creator: each parameter binds to the named JSON property, and missing properties
     * arrive as null. extraChargeAmountRequired is not among the parameters and is set to false.
     */
    @JsonCreator
    public ECLCardEligibilityLookupData(@JsonProperty("lookupType") ExtraChargeLookupDataType lookupDataType,
                                        @JsonProperty("ksn") String ksn,
                                        @JsonProperty("encryptedTrackData") String encryptedTrackData,
                                        @JsonProperty("trackDataFormat") ECLTrackDataFormat trackDataFormat,
                                        @JsonProperty("extraChargeLookupType") ECLExtraChargeType extraChargeLookupType,
                                        @JsonProperty("extraChargeConfirmationOption") ECLExtraChargeConfirmationOption extraChargeConfirmationOption,
                                        @JsonProperty("onlinePinBlock") String onlinePinBlock,
                                        @JsonProperty("onlinePinBlockKsn") String onlinePinBlockKsn,
                                        @JsonProperty("cardEntryType") ECLPosEntryMode cardEntryType,
                                        @JsonProperty("source") ECLCardEntryType source) {
        // The parent takes the PIN block pair after entry mode and source, an order different from
        // this constructor's parameters, so arguments must be mapped by name, not by position.
        super(ksn, encryptedTrackData, trackDataFormat, cardEntryType, source, onlinePinBlock, onlinePinBlockKsn);

        this.lookupDataType = lookupDataType;
        this.extraChargeLookupType = extraChargeLookupType;
        this.extraChargeConfirmationOption = extraChargeConfirmationOption;
        this.extraChargeAmountRequired = false;
    }

    /**
     * Annotated so the serialized name stays "lookupType", matching the field, instead of a name
     * derived from the getter.
     */
    @JsonProperty("lookupType")
    public ExtraChargeLookupDataType getLookupDataType() {
        return lookupDataType;
    }

    public ECLExtraChargeType getExtraChargeLookupType() {
        return extraChargeLookupType;
    }

    public ECLExtraChargeConfirmationOption getExtraChargeConfirmationOption() {
        return extraChargeConfirmationOption;
    }

    public void setExtraChargeLookupType(ECLExtraChargeType extraChargeLookupType) {
        this.extraChargeLookupType = extraChargeLookupType;
    }

    /**
     * Returns whether or not the amount of the given charge is required.
     *
     * @return true if the amount of the given charge is required, false otherwise
     */
    public boolean isExtraChargeAmountRequired() {
        return this.extraChargeAmountRequired;
    }

    /**
     * The values are labels only, and nothing here ties a value to a particular constructor or
     * data form.
     */
    public enum ExtraChargeLookupDataType {
        NONE,
        ENCRYPTED_TRACK_DATA,
        TOKEN,
        PLAIN_CARD_DATA,
        EMV_TLV_DATA
    }

}
