package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Adds card-specific settings to ECLTenderInterface. The HandledAnd setters record the answer to a
 * signature check or voice referral. The cancel methods abandon a pending selection or signature
 * step.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.8.0")
@SupportedSince(Version = "3.0.0")
public interface ECLCardTenderInterface extends ECLTenderInterface
{
    void requiresVoiceReferral();

    /**
     * Sets the generateToken flag to indicate whether a token should be generated.
     *
     * @param generate, true if a token should be generated, false otherwise.
     */
    void setGenerateToken(boolean generate);

    /**
     * Will return the value of the generate token flag.
     * @return true if a token should be generated, false otherwise.
     */
    boolean isGenerateToken();
    
    void setAddToken(boolean addToken);
    
    boolean isAddToken();

    /**
     * Returns the current transaction account type selected.
     *
     * @return The account type selected by the user.
     */
    ECLAccountType getTransactionAccountTypeSelected();

    /**
     * Sets the current transaction account type selected.
     *
     * @param accountTypeSelected The account type selected by the user.
     */
    void setTransactionAccountTypeSelected(ECLAccountType accountTypeSelected);

    /**
     * Returns the current seletected transaction payment type selected.
     *
     * @return The payment type selected by the user.
     */
    ECLPaymentType getTransactionPaymentTypeSelected();

    /**
     * Sets the current transaction payment type selected.
     *
     * @param paymentTypeSelected The payment type selected by the user.
     */
    void setTransactionPaymentTypeSelected(ECLPaymentType paymentTypeSelected);

    /**
     * Returns the payment types allowed by this tender.
     *
     * @return The payment types allowed by this tender.
     */
    EnumSet<ECLPaymentType> getTransactionPaymentTypesAllowed();

    /**
     * Returns the account types allowed by this tender.
     *
     * @return The account types allowed by this tender.
     */
    EnumSet<ECLAccountType> getTransactionAccountTypesAllowed();

    /**
     * Sets the AVS fields that are required to be entered for the tender.
     *
     * @param requiredAvsFields The required AVS fields.
     */
    void setRequiredAvsFields(EnumSet<ECLAVSField> requiredAvsFields);

    /**
     * List of allowed card entry modes.
     * **/
    void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryTypes);

    /**
     * Filters for allowed card types in a transaction
     * **/
    void setAllowedCardTypes(EnumSet<ECLCardType> cardTypes);

    /**
     * Sets the signature capture mode to use for the tender.
     *
     * @param signatureOption The signature capture mode to use.
     */
    void setSignatureOption(ECLSignatureOption signatureOption);

    /**
     * Sets the signature data for the tender.
     *
     * @param signatureData The signature data that was captured.
     */
    void setDigitalSignature(ECLSignatureData signatureData);

    /**
     * Returns the signature data for the tender.
     *
     * @return The signature data that was captured.
     */
    ECLSignatureData getDigitalSignature();

    /**
     * The selected application and getEmvApplications are separate properties. Nothing here
     * requires the selection to be one of the listed applications.
     */
    ECLEmvApplication getSelectedEmvApplication();

    void setSelectedEmvApplication(ECLEmvApplication emvApplication);

    /**
     * Returns the list of possible environments to use when starting an interaction with the card through the system card reader.
     *
     * @return The list of possible EMV environments to use when interacting with the card.
     */
    List<ECLEmvApplication> getEmvApplications();

    /**
     * These cancel methods take no arguments and return nothing, so no result tells a caller
     * whether a step was pending.
     */
    void cancelEmvApplicationSelection();

    void cancelSignature();

    void cancelTransactionPaymentTypeSelection();

    void cancelTransactionAccountTypeSelection();

	/**
	 * Getter for bypassDuplicationTransactionCheckOnCardReader
	 * 
	 * @return true if the transaction duplication check will be overriden 
	 */
	boolean isBypassDuplicationTransactionCheckOnCardReader();
	
	/**
	 * Tells the card reader if it should make local PAN data matches before deciding if a transaction attempt should be declined locally due to being a duplicate transaction
	 * @param bypassDuplicationTransactionCheck if the transaction duplication check will be overriden
	 */
	void setBypassDuplicationTransactionCheckOnCardReader(boolean bypassDuplicationTransactionCheck);
	
	/**
	 * Gets the DCC Decision selected in CardTender by the user
	 * 
	 * @return DCC decision selected by the user
	 */
	ECLDccDecision getDccDecision();

    /**
     * Gets the shopper interaction type for the transaction.
     *
     * @return The shopper interaction type for the transaction.
     */
    ECLShopperInteractionType getShopperInteractionType();

    /**
     * Set the value of the shopper interaction type for the transaction
     *
     * @param shopperInteractionType The shopper interaction type for the transaction.
     */
    void setShopperInteractionType(ECLShopperInteractionType shopperInteractionType);

    /**
     * Sets the PS2000 Data for the tender.
     *
     * @param ps2000Data The PS2000 Data for the tender.
     */
    void setPs2000Data(String ps2000Data);

    /**
     * Returns the status of the card presence
     * 
     */
    ECLTriState getCardPresent();
    
    /**
     * Sets the status of card presence
     * 
     * @param cardPresent Value of card presence
     */
    void setCardPresent(ECLTriState cardPresent);
    
    /**
     * Marks the signature as verified.
     */
    void setSignatureVerificationHandledAndVerified();

    /**
     * Marks the signature as not verified.
     */
    void setSignatureVerificationHandledAndUnverified();

    /**
     * Marks the voice referral as approved with the given authorization code.
     */
    void setVoiceReferralHandledAndApproved(String voiceAuthorizationCode);

    /**
     * Marks the voice referral as denied.
     */
    void setVoiceReferralHandledAndDenied();

    /**
     * Write-only on this interface, since no matching getter is declared.
     */
    void setOriginalAuthorizationResponseData(String originalAuthorizationResponseData);

    /**
     * Pan tokenization via entering an ECLPanToken class object.
     * @param panToken
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void setPanToken(ECLPanToken panToken);

    /**
     * Returns the PAN token information.
     * @return ECLPanToken
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    ECLPanToken getPanToken();

    /**
     * The type and the free-form string from setCredentialOnFileData are separate properties with
     * separate setters.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void setCredentialOnFileType(ECLCredentialOnFileType credentialOnFileType);

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    ECLCredentialOnFileType getCredentialOnFileType();

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    void setCredentialOnFileData(String credentialOnFileData);

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    String getCredentialOnFileData();

    /**
     * The boolean getter uses get rather than is, matching ECLCardReaderTransactionDetails, so
     * implementers must keep this exact name.
     */
    void setRequireAvsForManualKeyTransaction(boolean requireAvsForManualKey);
    boolean getRequireAvsForManualKeyTransaction();

    /**
     * Update the card reader security keystore information with the passed map.
     *
     * @param keyStoreInfo Map of parameter keys with new parameter values
     */
    void updateCardReaderKeystoreInfo(Map<ECLConnectionParameter, String> keyStoreInfo);
}
