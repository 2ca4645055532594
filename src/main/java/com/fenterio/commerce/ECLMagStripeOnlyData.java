package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Mag Stripe Data representation
 * 
 * <p>
 * This class represents mag stripe data read from a card
 * </p>
 *
 */
public class ECLMagStripeOnlyData extends ECLCardData {
    /**
     * Card type may stay null; canApplySurcharge treats null as not debit.
     */
    @JsonProperty("cardType")
    private ECLCardType cardType;

    @JsonProperty("lastName")
    private String lastName;

    /**
     * Kept as the raw string from the card; no date format is parsed or checked.
     */
    @JsonProperty("expirationDate")
    private String expirationDate;

    /**
     * Encrypted track fields are opaque strings; cardEncryptionFormat records which encryption
     * format applies to them.
     */
    @JsonProperty("encryptedTrack2Data")
    private String encryptedTrack2Data;

    @JsonProperty("firstName")
    private String firstName;

    /**
     * Plain Track 1 text, meant for swipes without encryption; encrypted swipes use
     * encryptedTrack1Data and encryptedTrack2Data instead.
     */
    @JsonProperty("track1Data")
    private String track1Data;

    @JsonProperty("encryptedTrack1Data")
    private String encryptedTrack1Data;

    /**
     * Defaults to NONE, so data built without a format reads as unencrypted;
     * setCardEncryptionFormat(null) can still set it to null.
     */
    @JsonProperty("cardEncryptionFormat")
    private ECLCardEncryptionFormat cardEncryptionFormat = ECLCardEncryptionFormat.NONE;

    /**
     * Final and set only by the constructor; there is no setter, and the JSON creator binds
     * isCardPresent to it.
     */
    @JsonProperty("isCardPresent")
    private final ECLTriState cardPresent;

    /**
     * Stored as given; there is no check on length or digits.
     */
    @JsonProperty("serviceCode")
    private String serviceCode;

    /**
     * Jackson builds instances through this constructor, so source, posEntryCapability,
     * posEntryMode and isCardPresent must arrive as creator properties; the remaining fields are
     * filled afterwards from their own JSON properties.
     */
    @JsonCreator
    public ECLMagStripeOnlyData(@JsonProperty("source") ECLCardEntryType type,
            @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
            @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode,
            @JsonProperty("isCardPresent") ECLTriState isCardPresent) {
        // Entry source and POS entry values belong to the parent card data; only card presence is
        // kept here.
        super(type, posEntryCapability, posEntryMode);
        this.cardPresent = isCardPresent;
    }

    /**
     * Get type for the card
     * 
     * <p>
     * This function returns the card type of the provided mag stripe card,
     * or null if it has not been set
     * </p>
     * 
     * @return Card type
     *
     */
    public ECLCardType getCardType() {
        return this.cardType;
    }

    /**
     * Set type for the card
     * 
     * <p>
     * Set the card type for the provided mag stripe credit data
     * </p>
     * 
     * @param cardType
     *            Card type
     *
     */
    public void setCardType(ECLCardType cardType) {
        this.cardType = cardType;
    }

    /**
     * Get last name
     * 
     * <p>
     * Get the last name of the card holder
     * </p>
     * 
     * @return The card holder last name
     *
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * Set last name
     * 
     * <p>
     * Set the last name of the card holder
     * </p>
     * 
     * @param lastName
     *            The card holder last name
     *
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Get expiration date
     * 
     * <p>
     * Returns the expiration date of the magnetic card as a string
     * </p>
     * 
     * @return Expiration date
     *
     */
    public String getExpirationDate() {
        return this.expirationDate;
    }

    /**
     * Set expiration date
     * 
     * <p>
     * Set the expiration date of the magnetic card
     * </p>
     * 
     * @param expirationDate
     *            Expiration date
     *
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Get encrypted track two data
     * 
     * <p>
     * If encryption is used, this represents the encrypted Track 2 data
     * associated with the swipe
     * </p>
     * 
     * @return Encrypted Track 2 data
     *
     */
    public String getEncryptedTrack2Data() {
        return this.encryptedTrack2Data;
    }

    /**
     * Set encrypted track two data
     * 
     * <p>
     * This contains the Track 2 data if encryption is used
     * </p>
     * 
     * @param encryptedTrack2Data
     *            Encrypted Track 2 information
     *
     */
    public void setEncryptedTrack2Data(String encryptedTrack2Data) {
        this.encryptedTrack2Data = encryptedTrack2Data;
    }

    /**
     * Get the first name
     * 
     * <p>
     * Get the card holders first name
     * </p>
     * 
     * @return Card holder first name
     *
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Set first name
     * 
     * <p>
     * Set the card holders first name
     * </p>
     * 
     * @param firstName
     *            The card holders first name
     *
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Get unencrypted track one data
     * 
     * <p>
     * If encryption is not used, this contains the Track 1 data associated
     * with the swipe
     * </p>
     * 
     * @return Decrypted Track 1 data
     *
     */
    public String getTrack1Data() {
        return this.track1Data;
    }

    /**
     * Set unencrypted track one data
     *
     * <p>
     * Set the Track 1 data of the card if encryption is not used
     * </p>
     *
     * @param track1Data
     *            Decrypted Track 1 data
     *
     */
    public void setTrack1Data(String track1Data) {
        this.track1Data = track1Data;
    }

    /**
     * Get encrypted track one data
     * 
     * <p>
     * If encryption is used, this represents the encrypted Track 1 data
     * associated with the swipe
     * </p>
     * 
     * @return Encrypted Track 1 data
     *
     */
    public String getEncryptedTrack1Data() {
        return this.encryptedTrack1Data;
    }

    /**
     * Set encrypted track one data
     * 
     * <p>
     * This contains the Track 1 data if encryption is used
     * </p>
     * 
     * @param encryptedTrack1Data
     *            Encrypted Track 1 data
     *
     */
    public void setEncryptedTrack1Data(String encryptedTrack1Data) {
        this.encryptedTrack1Data = encryptedTrack1Data;
    }

    /**
     * Get the card encryption format
     * 
     * <p>
     * Returns the encryption format for the credit card information
     * </p>
     * 
     * @return Credit card encryption format
     *
     */
    public ECLCardEncryptionFormat getCardEncryptionFormat() {
        return this.cardEncryptionFormat;
    }

    /**
     * Set the card encryption format
     * 
     * <p>
     * Set the encryption format of the credit card data
     * </p>
     * 
     * @param cardEncryptionFormat
     *            Credit card encryption format
     *
     */
    public void setCardEncryptionFormat(ECLCardEncryptionFormat cardEncryptionFormat) {
        this.cardEncryptionFormat = cardEncryptionFormat;
    }

    /**
     * Get whether or not card is present
     * 
     * <p>
     * Gets whether the card is present if known
     * </p>
     * 
     * @return Card presence if known
     *
     */
    public ECLTriState isCardPresent() {
        // Returns the tri-state as given, possibly null; it is named like a boolean getter but
        // does not return a boolean.
        return this.cardPresent;
    }

    /**
     * Get the service code
     * 
     * <p>
     * Gets the service code if known
     * </p>
     * 
     * @return Service code
     *
     */
    public String getServiceCode() {
        return this.serviceCode;
    }

    /**
     * Set the service code
     * 
     * <p>
     * Set the service code contained within the magnetic stripe data
     * </p>
     * 
     * @param serviceCode
     *            Service code
     *
     */
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    @Override
    public boolean canApplySurcharge() {
        // Surcharge is refused only for DEBIT; any other type and an unset (null) type both allow
        // it.
        return this.cardType != ECLCardType.DEBIT;
    }
}
