/*
 * Holds the cardholder address-verification fields shared by tender types and hands validation to
 * an optional injected TenderValidator. It also supplies false defaults for the card capability
 * queries other than isCard. setAVSField and getAVSFieldValue each map an ECLAVSField constant to
 * one field, and hasAvsData reads back through the getter. The three stay consistent only while
 * their switches list the same constants. Jackson reads and writes the fields directly rather than
 * through getters or setters, and skips the validator.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class represents the tender for a commerce transaction. This class should be extended to represent a specific type of tender.
 * <p/>
 * Do not instantiate this class directly, extend it instead.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class Tender implements ECLTenderInterface, ECLTenderRequirementsInterface
{
    /**
     * A convenience getter function for doing `if (tender.isCard()) { ... }` rather than
     * `if (tender.type == TENDER_TYPE_CARD) { ... }`. When adding support for new tender types
     * consider adding the new type to this list or creating a tender types list instead.
     *
     * @return True if it's a card tender, false otherwise.
     */
    @Override
    public boolean isCard(){
        // getType is supplied by the concrete subclass. Only CARD yields true, and any other type,
        // including one added later, yields false.
        switch (getType()){
            case CARD: return true;
            default: return false;
        }
    }

    // This is to support tender specific requirements overriding lower-level
    // requirements (@ref ECLTransactionRequirementsInterface), in addition to
    // general requirements from ECLTransactionInterface.
    @JsonIgnore
    private TenderValidator tenderValidator;

    @SuppressWarnings("unused")
    public void setValidator(final TenderValidator validator){
        tenderValidator = validator;
    }

    /**
     * The transaction type argument is ignored. With a validator set, its result is returned as
     * is; otherwise an empty ECLValidationErrors is returned, so callers never have to handle null
     * here.
     */
    @Override
    public ECLValidationErrors validate(ECLTransactionType transactionType) {
        if (tenderValidator != null)
            return tenderValidator.validate(this);
        else{
            // As an extra safeguard: don't want to return null...
            return new ECLValidationErrors();
        }
    }

    /**
     * Each field is serialized under the name given here and stays null until setAVSField stores a
     * value.
     */
    @JsonProperty("cardholderFirstName")
    protected String cardholderFirstName;
    @JsonProperty("cardholderLastName")
    protected String cardholderLastName;
    @JsonProperty("cardholderAddress")
    protected String cardholderAddress;
    @JsonProperty("cardholderCity")
    protected String cardholderCity;
    @JsonProperty("cardholderState")
    protected String cardholderState;
    @JsonProperty("cardholderZip")
    protected String cardholderZip;
    @JsonProperty("cardholderCountry")
    protected String cardholderCountry;
    @JsonProperty("cardholderEmail")
    protected String cardholderEmail;
    
    @Override
    public void setAVSField(ECLAVSField field, String value)
    {
        // Values are trimmed before storage, so " Main St " is kept as "Main St" and an all-blank
        // value becomes empty. Passing null stores null, which clears the field.
        if(value != null)
            value = value.trim();
        
        // A constant not listed below is silently ignored. A null field throws
        // NullPointerException from the enum switch.
        switch(field)
        {
            case CARDHOLDER_FIRST_NAME:
            {
                cardholderFirstName = value;
                break;
            }

            case CARDHOLDER_LAST_NAME:
            {
                cardholderLastName = value;
                break;
            }

            case CARDHOLDER_ADDRESS:
            {
                cardholderAddress = value;
                break;
            }

            case CARDHOLDER_CITY:
            {
                cardholderCity = value;
                break;
            }

            case CARDHOLDER_STATE:
            {
                cardholderState = value;
                break;
            }

            case CARDHOLDER_ZIP:
            {
                cardholderZip = value;
                break;
            }

            case CARDHOLDER_COUNTRY:
            {
                cardholderCountry = value;
                break;
            }

            case CARDHOLDER_EMAIL:
            {
                cardholderEmail = value;
                break;
            }
        }
    }
    
    /**
     * Returns null for a field never set, a field set to null, or a constant this switch does not
     * list.
     */
    public String getAVSFieldValue(ECLAVSField field)
    {
        String result = null;
        
        switch(field)
        {
            case CARDHOLDER_FIRST_NAME:
            {
                result = cardholderFirstName;
                break;
            }

            case CARDHOLDER_LAST_NAME:
            {
                result = cardholderLastName;
                break;
            }

            case CARDHOLDER_ADDRESS:
            {
                result = cardholderAddress;
                break;
            }

            case CARDHOLDER_CITY:
            {
                result = cardholderCity;
                break;
            }

            case CARDHOLDER_STATE:
            {
                result = cardholderState;
                break;
            }

            case CARDHOLDER_ZIP:
            {
                result = cardholderZip;
                break;
            }

            case CARDHOLDER_COUNTRY:
            {
                result = cardholderCountry;
                break;
            }

            case CARDHOLDER_EMAIL:
            {
                result = cardholderEmail;
                break;
            }
        }
        
        return result;
    }


    @Override
    public boolean hasAvsData(ECLAVSField field) {
        // An empty value counts as absent. Because setAVSField trims, a value made only of spaces
        // also reports false here.
        final String data = getAVSFieldValue(field);
        return data != null && !data.isEmpty();
    }

    /**
     * Each capability flag from here on defaults to false, and a subclass that supports one must
     * override it to return true.
     */
    @Override
    public boolean isTokenizedCard(){
        return false;
    }

    @Override
    public boolean isCreditCard(){
        return false;
    }

    @Override
    public boolean isDebitCard(){
        return false;
    }

    @Override
    public boolean isEbtCashBenefit(){
        return false;
    }

    @Override
    public boolean isEbtFoodStamp(){
        return false;
    }

    @Override
    public boolean hasMagStripeData() {
        return false;
    }

    @Override
    public boolean hasEmvData() {
        return false;
    }

    @Override
    public boolean isManualCardEntry(){
        return false;
    }

    @Override
    public boolean requiresSpecifyingCardPresence(){
        return false;
    }
}
