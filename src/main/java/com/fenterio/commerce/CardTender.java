package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLShopperInteractionType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import nornelin.graphics.Bitmap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class CardTender extends Tender implements ECLCardTenderInterface
{
	@Override
	public ECLTenderType getType() {
		return ECLTenderType.CARD;
	}
	@Override
	public boolean isCardDataRequired() {
		// A tokenized tender needs only a non-empty token; any mag stripe or EMV data is ignored
		// on this path. A non-tokenized tender needs either kind of card data.
		if (isTokenizedCard()) {
			ECLPanToken token = panToken;
			if (token != null && token.getToken() != null && !panToken.getToken().isEmpty()) {
				return false;
			}
		} else if (magStripeCardData != null || emvCardData != null) {
			return false;
		}
		return true;
	}

	/**
	 * NotPerformed is the only unanswered state; setLastSignatureError returns to it.
	 */
	enum SignatureVerification
	{
		NotPerformed,
		Verified,
		NotVerified
	}

	@JsonProperty("requireAvsForManualKeyTransaction")
	private boolean requireAvsForManualKeyTransaction = true;
	@JsonProperty("shopperInteractionType")
	private ECLShopperInteractionType shopperInteractionType = ECLShopperInteractionType.IN_PERSON;
	@JsonProperty("credentialOnFileType")
	private ECLCredentialOnFileType credentialOnFileType = null;
	@JsonProperty("panToken")
	private ECLPanToken panToken = null;

	@JsonProperty("minimumDigitalSignatureSize")
	private ECLDimension minimumDigitalSignatureSize;
	@JsonProperty("accountConfigurationRequiresVoiceReferral")
	private ECLVoiceReferralRequirement accountConfigurationRequiresVoiceReferral;
	@JsonProperty("accountConfigurationRequiresSignatureVerification")
	private ECLSignatureVerificationRequirement accountConfigurationRequiresSignatureVerification;

	/**
	 * Instance variable for signature verification
	 */
	@JsonProperty("signatureVerification")
	private CardTender.SignatureVerification signatureVerification;
	@JsonProperty("requiredAvsFields")
	private EnumSet<ECLAVSField> requiredAvsFields;

	@JsonProperty("emvApplications")
	private List<ECLEmvApplication> emvApplications;
	@JsonProperty("requiredSessionKeyTypes")
	private EnumSet<ECLSessionKeyType> requiredSessionKeyTypes;
	/**
	 * Defaults to Credit and Debit card types
	 */
	@JsonProperty("allowedCardTypes")
	private EnumSet<ECLCardType> allowedCardTypes;
	/**
	 * Defaults to SWIPE, MSD_PROXIMITY, EMV_CONTACT, EMV_PROXIMITY and MOBILE.
	 *
	 * The final set will contain all card entry types in the allowedCardEntryTypes field present in the
	 * getFinalCardEntryTypes argument.
	 */
	@JsonProperty("allowedCardEntryTypes")
	private EnumSet<ECLCardEntryType> allowedCardEntryTypes;
	@JsonProperty("transactionPaymentTypesAllowed")
	private EnumSet<ECLPaymentType> transactionPaymentTypesAllowed;
	@JsonProperty("transactionAccountTypesAllowed")
	private EnumSet<ECLAccountType> transactionAccountTypesAllowed;
	@JsonProperty("signatureOption")
	private ECLSignatureOption signatureOption;
	@JsonProperty("supportedCardEntryModesFromCardReader")
	private EnumSet<ECLCardEntryType> supportedCardEntryModesFromCardReader;

	/**
	 * The ECLMagStripeCardData instance associated with this CardTender instance.
	 */
	@JsonProperty("magStripeCardData")
	private ECLMagStripeCardData magStripeCardData;
	/**
	 * The ECLEmvCardData instance associated with this CardTender instance.
	 */
	@JsonProperty("emvCardData")
	private ECLEmvCardData emvCardData;

	@JsonProperty("generateToken")
	private boolean generateToken;
	@JsonProperty("addToken")
	private boolean addToken;
	@JsonProperty("cardPresent")
	private ECLTriState cardPresent;
	@JsonProperty("ps2000Data")
	private String ps2000Data;

	// Instance variables needed for handling an EMV application selection.
	@JsonProperty("emvApplicationSelected")
	private ECLEmvApplication selectedEmvApplication;
	@JsonProperty("canceledEmvApplicationSelection")
	private boolean emvApplicationSelectionCanceled;

	// The ECLCardReaderTransactionInterface associated with the CardTender instance, if any.
	@JsonIgnore
	private ECLCardReaderTransactionInterface cardReaderTransaction;

	/**
	 * Transaction payment type and account type selection.
	 */
	@JsonProperty("transactionPaymentTypeSelected")
	private ECLPaymentType selectedPaymentType;
	@JsonProperty("transactionPaymentTypeSelectionCancelled")
	private boolean paymentTypeSelectionCanceled;
	@JsonProperty("transactionAccountTypeSelected")
	private ECLAccountType selectedAccountType;
	@JsonProperty("transactionAccountTypeSelectionCancelled")
	private boolean accountTypeSelectionCanceled;
	/**
	 * Dcc data: This include data needed by the engine to determine if the card is eligible
	 * and a boolean value to bypass the card eligibility check
	 */
	@JsonProperty("dccEligibilityInfo")
	private ECLDccEligibilityInfo dccEligibilityInfo;

	/**
	 * Stores the token from a non-EMV DCC transaction.
	 */
	@JsonProperty("nonEmvDccToken")
	private String nonEmvDccToken;

	@JsonProperty("dccDecision")
	private ECLDccDecision dccDecision;
	@JsonProperty("bypassDcc")
	private boolean bypassDcc;

	/**
	 * Card reader keystore info update state
	 */
	@JsonProperty("requiresCardReaderKeystoreInfoUpdate")
	private boolean requiresCardReaderKeystoreInfoUpdate;
	@JsonProperty("didUpdateCardReaderKeystoreInfo")
	private boolean didUpdateCardReaderKeystoreInfo;

	@JsonProperty("originalAuthorizationResponseData")
	private String originalAuthorizationResponseData;
	@JsonProperty("binLookupResult")
	private ECLBinLookupResult binLookupResult;
	@JsonProperty("didHandleBinLookupResult")
	private boolean didHandleBinLookupResult;

	@JsonProperty("connectionParameters")
	private Map<ECLConnectionParameter, String> connectionParameters;
	@JsonProperty("bypassDuplicationTransactionCheckOnCardReader")
	private boolean bypassDuplicationTransactionCheckOnCardReader;

	@JsonProperty("digitalSignature")
	private ECLSignatureData digitalSignature;
	@JsonProperty("lastSignatureError")
	private ECCError lastSignatureError;
	@JsonProperty("voiceReferralApproval")
	private boolean voiceReferralApproval;
	@JsonProperty("voiceReferralPhoneNumber")
	private String voiceReferralPhoneNumber;
	@JsonProperty("voiceReferralAuthorizationCode")
	private String voiceReferralAuthorizationCode;
	@JsonProperty("lastVoiceReferralError")
	private ECCError lastVoiceReferralError;

	@JsonProperty("credentialOnFileData")
	private String credentialOnFileData;

	@JsonProperty("isCanceledSignature")
	protected boolean signatureCanceled;
	@JsonProperty("canCancelSignature")
	protected boolean canCancelSignature;
	@JsonProperty("voiceReferralAnswerProvided")
	private boolean voiceReferralAnswerProvided;
	@JsonProperty("accountConfigurationRequiresDigitalSignature")
	private boolean accountConfigurationRequiresDigitalSignature;

	/**
	 * Used for JSON. A 0 x 0 minimum means the size check in validate cannot fail for a bitmap
	 * with non-negative width and height.
	 */
	@JsonCreator
	public CardTender()
	{
		this(new ECLDimension(0, 0));
	}

	public CardTender(ECLDimension minimumDigitalSignatureSize)
	{
		this.minimumDigitalSignatureSize = minimumDigitalSignatureSize;
		accountConfigurationRequiresVoiceReferral = ECLVoiceReferralRequirement.NOT_REQUIRED;
		accountConfigurationRequiresSignatureVerification = ECLSignatureVerificationRequirement.NOT_REQUIRED;
		signatureVerification = CardTender.SignatureVerification.NotPerformed;
		// These collections start non-null. The setters for the reader modes, payment types and
		// account types clear and refill them in place rather than replacing them.
		emvApplications = new ArrayList<>();
		// Null means no session keys are required; requiresCardReaderConfigurationSessionKeys
		// treats null and empty the same.
		requiredSessionKeyTypes = null;
		allowedCardTypes = EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
		allowedCardEntryTypes = EnumSet.of(
			ECLCardEntryType.SWIPE,
			ECLCardEntryType.MSD_PROXIMITY,
			ECLCardEntryType.EMV_CONTACT,
			ECLCardEntryType.EMV_PROXIMITY,
			ECLCardEntryType.MOBILE
		);
		transactionPaymentTypesAllowed = EnumSet.noneOf(ECLPaymentType.class);
		transactionAccountTypesAllowed = EnumSet.noneOf(ECLAccountType.class);
		signatureOption = ECLSignatureOption.DISABLED;
		supportedCardEntryModesFromCardReader = EnumSet.noneOf(ECLCardEntryType.class);
	}

	/**
	 * Sets the account configuration as requiring voice referral.
	 */
	@Override
	public void requiresVoiceReferral()
	{
		setAccountConfigurationRequiresVoiceReferral(ECLVoiceReferralRequirement.REQUIRED);
	}

	/**
	 * Checks if digital signature is required.
	 *
	 * @return true if account configuration requires digital signature, no signature has been specified and the
	 * signature option is enabled.
	 */
	@Override
	public boolean isDigitalSignatureRequired()
	{
		// All three conditions must hold. A cancelled signature set by cancelSignature is
		// non-null, so it also ends the requirement.
		return accountConfigurationRequiresDigitalSignature && digitalSignature == null && isSignatureOptionEnabled();
	}

	/**
	 * Checks if signature verification is required.
	 *
	 * @return Not required if signature verification has been answered,
	 * otherwise returns account configuration value.
	 */
	@Override
	public ECLSignatureVerificationRequirement getRequiresSignatureVerification()
	{
		// Any answer, Verified or NotVerified, ends the requirement. Only NotPerformed defers to
		// the account configuration.
		if (signatureVerification != CardTender.SignatureVerification.NotPerformed)
		{
			return ECLSignatureVerificationRequirement.NOT_REQUIRED;
		}
		else
		{
			return accountConfigurationRequiresSignatureVerification;
		}
	}

	/**
	 * Checks voice referral requirements.
	 *
	 * @return Not required if voice referral has been answered, otherwise returns account configuration value.
	 */
	@Override
	public ECLVoiceReferralRequirement getRequiresVoiceReferral()
	{
		ECLVoiceReferralRequirement returnRequirement;
		// Once the answer is given the referral is no longer required. setLastVoiceReferralError
		// undoes this.
		if (voiceReferralAnswerProvided)
		{
			returnRequirement = ECLVoiceReferralRequirement.NOT_REQUIRED;
		}
		else
		{
			returnRequirement = accountConfigurationRequiresVoiceReferral;
		}
		return returnRequirement;
	}

	/**
	 * Retrieves the signature associated with the tender.
	 *
	 * @return The signature if one has been entered, otherwise null.
	 */
	@Override
	public ECLSignatureData getDigitalSignature()
	{
		return digitalSignature;
	}

	/**
	 * Sets the signature data on the card/tender.
	 *
	 * @param signature The signature data.
	 */
	@Override
	public void setDigitalSignature(ECLSignatureData signature)
	{
		// A new signature supersedes the previous failure, so the error is cleared along with it.
		digitalSignature = signature;
		lastSignatureError = null;
	}

	/**
	 * Sets the signature verification answer to verified.
	 */
	@Override
	public void setSignatureVerificationHandledAndVerified()
	{
		this.signatureVerification = CardTender.SignatureVerification.Verified;
	}

	/**
	 * Sets the signature verification answer to not verified.
	 */
	@Override
	public void setSignatureVerificationHandledAndUnverified()
	{
		this.signatureVerification = CardTender.SignatureVerification.NotVerified;
	}

	/**
	 * Sets the voice referral answer to approved.
	 *
	 * @param authCode The authorization code from the voice referral phone call.
	 */
	@Override
	public void setVoiceReferralHandledAndApproved(String authCode)
	{
		// The answer counts only when the configuration asks for a referral. When it is
		// NOT_REQUIRED, the approval and code are still stored, but voiceReferralAnswerProvided
		// stays false.
		if (accountConfigurationRequiresVoiceReferral != ECLVoiceReferralRequirement.NOT_REQUIRED)
		{
			this.voiceReferralAnswerProvided = true;
		}

		voiceReferralApproval = true;
		lastVoiceReferralError = null;
		voiceReferralAuthorizationCode = authCode;
	}

	/**
	 * Sets the voice referral answer to denied.
	 */
	@Override
	public void setVoiceReferralHandledAndDenied()
	{
		// Same rule as for approval. A denial also clears any earlier authorization code.
		if (accountConfigurationRequiresVoiceReferral != ECLVoiceReferralRequirement.NOT_REQUIRED)
		{
			this.voiceReferralAnswerProvided = true;
		}

		lastVoiceReferralError = null;
		voiceReferralApproval = false;
		voiceReferralAuthorizationCode = null;
	}

	@Override
	public ECLValidationErrors validate(ECLTransactionType trxType)
	{
		ECLValidationErrors errors = super.validate(trxType);

		// The size is checked only when both a signature and its bitmap exist.
		if (digitalSignature != null)
		{
			Bitmap bmp = digitalSignature.getBitmap();

			if (bmp != null)
			{
				// Either dimension falling short adds the error. For example, a 100 x 50 minimum
				// with a 120 x 40 bitmap is flagged.
				if (bmp.getWidth() < minimumDigitalSignatureSize.getWidth() || bmp.getHeight() < minimumDigitalSignatureSize.getHeight())
				{
					errors.addCommerceErrorCode(ECLCommerceError.Codes.ECLTransactionValidationSignatureSmall);
				}
			}
		}

		return errors;
	}

	/**
	 * Returns if account configuration requires digital signature
	 *
	 * @return True if digital signature is required.
	 */
	public boolean doesAccountConfigurationRequiresDigitalSignature()
	{
		return accountConfigurationRequiresDigitalSignature;
	}

	/**
	 * Sets if digital signature is required by the account configuration.
	 *
	 * @param accountConfigurationRequiresDigitalSignature True if digital signature is required.
	 */
	public void setAccountConfigurationRequiresDigitalSignature(boolean accountConfigurationRequiresDigitalSignature)
	{
		this.accountConfigurationRequiresDigitalSignature = accountConfigurationRequiresDigitalSignature;
	}

	/**
	 * Returns if account configuration requires signature verification
	 *
	 * @return Signature verification requirement.
	 */
	public ECLSignatureVerificationRequirement doesAccountConfigurationRequiresSignatureVerification()
	{
		return accountConfigurationRequiresSignatureVerification;
	}

	/**
	 * Sets if signature verification is required by the account configuration.
	 *
	 * @param accountConfigurationRequiresSignatureVerification Signature verification requirement.
	 */
	public void setAccountConfigurationRequiresSignatureVerification(ECLSignatureVerificationRequirement accountConfigurationRequiresSignatureVerification)
	{
		this.accountConfigurationRequiresSignatureVerification = accountConfigurationRequiresSignatureVerification;
	}

	/**
	 * Returns the authorization code returned from the voice referral phone call.
	 *
	 * @return Authorization code from phone call.
	 */
	public String getVoiceReferralAuthorizationCode()
	{
		return voiceReferralAuthorizationCode;
	}

	/**
	 * Returns the phone number to call for voice referral.
	 *
	 * @return Phone number to call for voice referral.
	 */
	@Override
	public String getVoiceReferralPhoneNumber()
	{
		return voiceReferralPhoneNumber;
	}
	/**
	 * Sets the phone number to call for voice referral.
	 *
	 * @param voiceReferralPhoneNumber Phone number to call for voice referral.
	 */
	public void setVoiceReferralPhoneNumber(String voiceReferralPhoneNumber)
	{
		this.voiceReferralPhoneNumber = voiceReferralPhoneNumber;
	}

	/**
	 * Returns the PS2000 data.
	 *
	 * @return The PS2000 data.
	 */
	public String getPs2000Data()
	{
		return ps2000Data;
	}

	/**
	 * Sets the PS2000 data.
	 *
	 * @param ps2000Data The PS2000 data.
	 */
	@Override
	public void setPs2000Data(String ps2000Data)
	{
		this.ps2000Data = ps2000Data;
	}

	/**
	 * Returns is account configuration requires a voice referral.
	 *
	 * @return Voice referral requirement.
	 */
	public ECLVoiceReferralRequirement getAccountConfigurationRequiresVoiceReferral()
	{
		return accountConfigurationRequiresVoiceReferral;
	}

	/**
	 * Sets if voice referral is required by the account configuration.
	 *
	 * @param accountConfigurationRequiresVoiceReferral Voice referral requirement
	 */
	public void setAccountConfigurationRequiresVoiceReferral(ECLVoiceReferralRequirement accountConfigurationRequiresVoiceReferral)
	{
		this.accountConfigurationRequiresVoiceReferral = accountConfigurationRequiresVoiceReferral;
	}

	/**
	 * Returns the approval value from the voice referral phone call.
	 *
	 * @return Approval value from voice referral phone call.
	 */
	public boolean isVoiceReferralApproval()
	{
		return voiceReferralApproval;
	}

	public boolean isSignatureVerified()
	{
		return signatureVerification == CardTender.SignatureVerification.Verified;
	}

	/**
	 * Returns the minimum digital signature size in pixels.
	 *
	 * @return Minimum digital signature size in pixels.
	 */
	@Override
	public ECLDimension getMinimumDigitalSignatureSize()
	{
		return minimumDigitalSignatureSize;
	}

	/**
	 * Returns the last signature error.
	 *
	 * @return Last signature error
	 */
	@Override
	public ECCError getLastSignatureError()
	{
		return lastSignatureError;
	}

	/**
	 * Sets the last signature error.
	 *
	 * @param lastSignatureError The last signature error.
	 */
	public void setLastSignatureError(ECCError lastSignatureError)
	{
		// A non-null error throws away the captured signature and any verification answer, so both
		// are requested again. A null error only clears the stored error and keeps the signature.
		this.lastSignatureError = lastSignatureError;
		if (lastSignatureError != null)
		{
			digitalSignature = null;
			signatureVerification = CardTender.SignatureVerification.NotPerformed;
		}
	}

	public boolean isSignatureVerificationAnswerProvided()
	{
		return signatureVerification != CardTender.SignatureVerification.NotPerformed;
	}

	public boolean isVoiceReferralAnswerProvided()
	{
		return voiceReferralAnswerProvided;
	}

	/**
	 * Return the voice referral error.
	 *
	 * @return Voice referral error.
	 */
	@Override
	public ECCError getLastVoiceReferralError()
	{
		return lastVoiceReferralError;
	}

	/**
	 * Sets the voice referral error and clears the voice referral answer.
	 *
	 * @param lastVoiceReferralError The voice referral error.
	 */
	public void setLastVoiceReferralError(ECCError lastVoiceReferralError)
	{
		// Clearing the answer makes getRequiresVoiceReferral fall back to the configuration value,
		// so the referral is asked for again. The approval flag and authorization code are left as
		// they were.
		this.lastVoiceReferralError = lastVoiceReferralError;
		voiceReferralAnswerProvided = false;
	}

	/**
	 * Returns whether the card reader that will be used or is being used for the CardTender is an EMV reader or not.
	 *
	 * @return true if its an EMV-capable card reader
	 */
	public boolean isEmvCardReader()
	{
		// False until the reader modes are set, because the set starts empty.
		return supportedCardEntryModesFromCardReader.contains(ECLCardEntryType.EMV_CONTACT) || supportedCardEntryModesFromCardReader.contains(ECLCardEntryType.EMV_PROXIMITY);
	}

	/**
	 * Set the card reader card entry types supported.
	 *
	 * @param supportedCardEntryModes a set of card entry types
	 */
	public void setSupportedCardEntryModesFromCardReader(EnumSet<ECLCardEntryType> supportedCardEntryModes)
	{
		// Copies into the existing set, so later changes to the caller's set do not show here. A
		// null argument leaves the set empty.
		supportedCardEntryModesFromCardReader.clear();
		if (supportedCardEntryModes != null) supportedCardEntryModesFromCardReader.addAll(supportedCardEntryModes);
	}

	/**
	 * Whether the tender is to generate a reusable token.
	 *
	 * @return true if the tender is to generate a reusable token, else false
	 */
	@Override
	public boolean isGenerateToken()
	{
		// The stored flag is ignored but kept for tokenized cards, so it applies again if TOKEN is
		// removed from the entry types.
		if (isTokenizedCard())
		{
			return false;
		}
		return generateToken;
	}

	/**
	 * Sets whether a token should be generated and associated with the card the tender represents.
	 *
	 * @param generateToken true if a token should be generated, else false
	 */
	@Override
	public void setGenerateToken(boolean generateToken)
	{
		this.generateToken = generateToken;
	}

	/**
	 * Whether the tender is to add the transaction's data to a token.
	 *
	 * @return true if the tender is to add the transaction's data to a token, else false
	 */
	@Override
	public boolean isAddToken()
	{
		// Same rule as isGenerateToken: a tokenized card never adds to a token.
		if (isTokenizedCard())
		{
			return false;
		}
		return addToken;
	}

	/**
	 * Sets whether the tender is to add the transaction's data to a token.
	 *
	 * @param addToken true if the tender is to add the transaction's data to a token, else false
	 */
	@Override
	public void setAddToken(boolean addToken)
	{
		this.addToken = addToken;
	}

	@Override
	public ECLCredentialOnFileType getCredentialOnFileType()
	{
		return this.credentialOnFileType;
	}
	@Override
	public void setCredentialOnFileData(String credentialOnFileData)
	{
		this.credentialOnFileData = credentialOnFileData;
	}
	@Override
	public String getCredentialOnFileData()
	{
		return this.credentialOnFileData;
	}

	@Override
	@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
	public void setPanToken(ECLPanToken panToken)
	{
		this.panToken = panToken;
	}

	@Override
	@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
	public ECLPanToken getPanToken()
	{
		return this.panToken;
	}

	/**
	 * Returns whether the tender represents a tokenized card.
	 *
	 * @return true if the tender represents a tokenized card, else false
	 */
	@Override
	public boolean isTokenizedCard()
	{
		// This depends only on the configured entry types. It does not check the reader or whether
		// a token is set.
		return allowedCardEntryTypes.contains(ECLCardEntryType.TOKEN);
	}

	/**
	 * Retrieves the ECLMagStripeCardData instance associated with the tender.
	 *
	 * @return ECLMagStripeCardData instance associated with the tender, or null if no card data is set
	 */
	public ECLMagStripeCardData getMagStripeCardData()
	{
		return magStripeCardData;
	}

	/**
	 * Sets the ECLMagStripeCardData instance associated with the tender
	 *
	 * @param magStripeCardData an ECLMagStripeCardData instance representing the mag stripe card data.
	 */
	public void setMagStripeCardData(ECLMagStripeCardData magStripeCardData)
	{
		this.magStripeCardData = magStripeCardData;
	}

	/**
	 * Retrieves the ECLEmvCardData instance associated with the tender.
	 *
	 * @return ECLEmvCardData instance associated with the tender, or null if no card data is set
	 */
	public ECLEmvCardData getEmvCardData()
	{
		return emvCardData;
	}

	/**
	 * Sets the ECLEmvCardData instance associated with the tender
	 *
	 * @param emvCardData an ECLEmvCardData instance representing the EMV card data.
	 */
	public void setEmvCardData(ECLEmvCardData emvCardData)
	{
		this.emvCardData = emvCardData;
	}

	/**
	 * Returns the list of EMV applications present on the card.
	 *
	 * @return List of EMV applications present on the card.
	 */
	@Override
	public List<ECLEmvApplication> getEmvApplications()
	{
		return emvApplications;
	}

	/**
	 * Sets the list of EMV applications on the card
	 *
	 * @param emvApplications list of EMV applications on the card
	 */
	public void setEmvApplications(List<ECLEmvApplication> emvApplications)
	{
		// The list is stored by reference, not copied. A new list always discards an earlier
		// selection or cancellation.
		this.emvApplications = emvApplications;
		this.selectedEmvApplication = null;
		emvApplicationSelectionCanceled = false;
	}

	/**
	 * Returns the EMV application that was selected for the transaction.
	 *
	 * @return EMV application selected for the transaction.
	 */
	@Override
	public ECLEmvApplication getSelectedEmvApplication()
	{
		return selectedEmvApplication;
	}

	/**
	 * Sets the EMV application selected for the transaction
	 *
	 * @param selectedApplication EMV application selected for the transaction.
	 */
	@Override
	public void setSelectedEmvApplication(ECLEmvApplication selectedApplication)
	{
		this.selectedEmvApplication = selectedApplication;
	}

	/**
	 * @return true if this card tender requires the selection of an EMV application prior to a transaction request
	 * being committed
	 */
	@Override
	public boolean isEmvApplicationSelectionRequired()
	{
		if (isTokenizedCard())
		{
			return false;
		}
		// A tokenized tender never asks for an application. Otherwise a selection is needed only
		// while the list is non-empty and nothing is chosen or cancelled.
		return (emvApplications.size() > 0 && selectedEmvApplication == null && emvApplicationSelectionCanceled == false);
	}

	@Override
	public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement()
	{
		return new ECLEmvApplicationSelectionRequirement(emvApplications);
	}

	/**
	 * Returns whether an EMV application selection was made or canceled on the CardTender object.
	 *
	 * @return true if an EMV application select has been made on the CardTender instance
	 */
	public boolean didSelectApplication()
	{
		// Does not check for a tokenized card. An empty list gives false even if an application
		// was set.
		return (emvApplications.size() > 0 && (selectedEmvApplication != null || emvApplicationSelectionCanceled));
	}

	/**
	 * Informs the CardTender that its holder chose to cancel the EMV application selection.
	 */
	@Override
	public void cancelEmvApplicationSelection()
	{
		// Clearing the selection keeps cancel and selected from both being set.
		emvApplicationSelectionCanceled = true;
		selectedEmvApplication = null;
	}

	/**
	 * Resets the CardTender EMV application selection state, clearing emvApplications, selectedEmvApplication
	 * and emvApplicationSelectionCanceled.
	 */
	public void resetEmvApplicationSelectionState()
	{
		// Clears the list in place, which also empties a list that was handed to
		// setEmvApplications.
		emvApplications.clear();

		emvApplicationSelectionCanceled = false;
		selectedEmvApplication = null;
	}

	/**
	 * If required, this returns the transaction payment types allowed on the tender.
	 *
	 * @return if not empty, the set of ECLPaymentTypes that the payment device provides
	 * during the payment flow.
	 */
	@Override
	public EnumSet<ECLPaymentType> getTransactionPaymentTypesAllowed()
	{
		return transactionPaymentTypesAllowed;
	}

	/**
	 * Sets the transaction payment types allowed during the payment flow.
	 *
	 * @param cardTransactionPaymentTypes The set of ECLPaymentTypes that the payment device
	 *                                    provides during the payment flow.
	 */
	public void setTransactionPaymentTypesAllowed(EnumSet<ECLPaymentType> cardTransactionPaymentTypes)
	{
		transactionPaymentTypesAllowed.clear();
		// The tender keeps its own copy, and null leaves it empty. A new choice list always
		// discards an earlier selection or cancellation.
		if (cardTransactionPaymentTypes != null) transactionPaymentTypesAllowed.addAll(cardTransactionPaymentTypes);
		selectedPaymentType = null;
		paymentTypeSelectionCanceled = false;
	}

	/**
	 * Returns the ECLPaymentType instance that was selected by the customer during the
	 * payment flow.
	 *
	 * @return ECLPaymentType instance that was selected by the customer.
	 */
	@Override
	public ECLPaymentType getTransactionPaymentTypeSelected()
	{
		return selectedPaymentType;
	}

	/**
	 * Sets the transaction payment type selected while processing the transaction.
	 *
	 * @param paymentType Transaction payment type selected while processing the transaction.
	 */
	@Override
	public void setTransactionPaymentTypeSelected(ECLPaymentType paymentType)
	{
		this.selectedPaymentType = paymentType;
	}

	/**
	 * @return true if this card tender requires the selection of a transaction payment type prior to a transaction request
	 * being committed
	 */
	@Override
	public boolean isTransactionPaymentTypeSelectionRequired()
	{
		// An empty allowed set never requires a selection. Cancelling counts as handled, just like
		// choosing.
		return (transactionPaymentTypesAllowed.isEmpty() == false && selectedPaymentType == null && paymentTypeSelectionCanceled == false);
	}

	@Override
	public ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement()
	{
		return new ECLPaymentTypeSelectionRequirement(transactionPaymentTypesAllowed);
	}

	/**
	 * Returns whether a transaction payment type selection was made or canceled on the CardTender object.
	 *
	 * @return true if a payment type select has been made on the CardTender instance
	 */
	public boolean didTransactionPaymentTypeSelection()
	{
		// With an empty allowed set this is false even if a type was selected.
		return (transactionPaymentTypesAllowed.isEmpty() == false && (selectedPaymentType != null || paymentTypeSelectionCanceled));
	}

	/**
	 * Informs the CardTender that its holder chose to cancel the Payment type selection.
	 */
	@Override
	public void cancelTransactionPaymentTypeSelection()
	{
		// The selection is cleared so a cancelled flow cannot also report a chosen type.
		paymentTypeSelectionCanceled = true;
		selectedPaymentType = null;
	}

	/**
	 * Resets the CardTender Payment type selection state, clearing transactionPaymentTypesAllowed, selectedPaymentType
	 * and paymentTypeSelectionCanceled.
	 */
	public void resetTransactionPaymentTypeSelectionState()
	{
		transactionPaymentTypesAllowed.clear();
		paymentTypeSelectionCanceled = false;
		selectedPaymentType = null;
	}

	/**
	 * If required, this returns the transaction account types allowed on the tender.
	 *
	 * @return if not empty, the set of ECLAccountTypes allowed for selection
	 * during the payment flow.
	 */
	@Override
	public EnumSet<ECLAccountType> getTransactionAccountTypesAllowed()
	{
		return transactionAccountTypesAllowed;
	}

	/**
	 * Sets what Account Types (checking, saving) are allowed for selection. If the set is not empty,
	 * an account type selection is required for this transaction.
	 *
	 * @param cardTransactionAccountTypes the set of account types allowed for the request
	 * 	(ECLAccountType.Checking for instance could be a valid value).
	 */
	public void setTransactionAccountTypesAllowed(EnumSet<ECLAccountType> cardTransactionAccountTypes)
	{
		transactionAccountTypesAllowed.clear();
		// Same copy, null and reset rules as for payment types.
		if (cardTransactionAccountTypes != null) transactionAccountTypesAllowed.addAll(cardTransactionAccountTypes);
		selectedAccountType = null;
		accountTypeSelectionCanceled = false;
	}

	/**
	 * Returns the ECLAccountType instance that was selected by the customer during the
	 * payment flow.
	 *
	 * @return ECLAccountType instance that was selected by the customer.
	 */
	@Override
	public ECLAccountType getTransactionAccountTypeSelected()
	{
		return selectedAccountType;
	}

	/**
	 * Sets the transaction account type selected while processing the transaction.
	 *
	 * @param accountType Transaction Account type selected while processing the transaction.
	 */
	@Override
	public void setTransactionAccountTypeSelected(ECLAccountType accountType)
	{
		this.selectedAccountType = accountType;
	}

	/**
	 * @return true if this card tender requires the selection of an account type prior to a transaction request
	 * being committed.
	 */
	@Override
	public boolean isTransactionAccountTypeSelectionRequired()
	{
		// Same rule as for payment types: an empty set means no selection, and a cancel counts as
		// handled.
		return (transactionAccountTypesAllowed.isEmpty() == false && selectedAccountType == null && accountTypeSelectionCanceled == false);
	}

	@Override
	public ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement()
	{
		return new ECLAccountTypeSelectionRequirement(transactionAccountTypesAllowed);
	}

	/**
	 * Returns whether a transaction account type selection was made or canceled on the CardTender object.
	 *
	 * @return true if an account type select has been made on the CardTender instance
	 */
	public boolean didTransactionAccountTypeSelection()
	{
		return (transactionAccountTypesAllowed.isEmpty() == false && (selectedAccountType != null || accountTypeSelectionCanceled));
	}

	/**
	 * Informs the CardTender that its holder chose to cancel the Account Type selection.
	 */
	@Override
	public void cancelTransactionAccountTypeSelection()
	{
		// The selection is cleared so cancel and selected are never both set.
		accountTypeSelectionCanceled = true;
		selectedAccountType = null;
	}

	/**
	 * Resets the CardTender Account Type selection state, clearing transactionAccountTypesAllowed, selectedAccountType
	 * and accountTypeSelectionCanceled.
	 */
	public void resetTransactionAccountTypeSelectionState()
	{
		transactionAccountTypesAllowed.clear();
		accountTypeSelectionCanceled = false;
		selectedAccountType = null;
	}

	/**
	 * Returns the card reader transaction associated with the card tender, if any.
	 *
	 * @return the card reader transaction associated with the card tender, if any.
	 */
	public ECLCardReaderTransactionInterface getCardReaderTransaction()
	{

		return this.cardReaderTransaction;
	}

	/**
	 * Registers an ECLCardReaderTransactionInterface as associated with the card tender.
	 *
	 * @param cardReaderTrx The card reader transaction to associate with the card tender.
	 */
	public void setCardReaderTransaction(ECLCardReaderTransactionInterface cardReaderTrx)
	{
		cardReaderTransaction = cardReaderTrx;
	}

	@Override
	public boolean hasMagStripeData()
	{
		boolean hasMagStripeData = (magStripeCardData != null);
		return hasMagStripeData;
	}

	@Override
	public boolean hasEmvData()
	{

		return (emvCardData != null);
	}

	/**
	 * Returns the final section of card types that this CardTender instance should accept.
	 *
	 * @param cardTypesSupportedByCardReader EnumSet of the card types supported by the card reader.
	 * @return EnumSet of the card types supported by the CardTender instance.
	 */
	public EnumSet<ECLCardType> getFinalCardTypes(EnumSet<ECLCardType> cardTypesSupportedByCardReader)
	{
		// Iterate the field but remove from this clone, so the loop never changes the set it
		// walks. The returned set is also separate from allowedCardTypes. For example, allowed
		// {CREDIT, DEBIT} with a reader set of {CREDIT} gives {CREDIT}. The reader set must not be
		// null.
		EnumSet<ECLCardType> finalCardTypes = allowedCardTypes.clone();

		// First use the allowed card types for the tender.
		for (ECLCardType eachCardType : allowedCardTypes)
		{
			if (!cardTypesSupportedByCardReader.contains(eachCardType))
			{
				finalCardTypes.remove(eachCardType);
			}
		}

		// If this is a manual card entry, remove debit as an option
		if (isManualCardEntry() && finalCardTypes.contains(ECLCardType.DEBIT))
		{
			finalCardTypes.remove(ECLCardType.DEBIT);
		}

		return finalCardTypes;
	}

	/**
	 * Returns the final section of card entry types that this CardTender instance should accept.
	 *
	 * @param cardEntryModesSupportedByCardReader EnumSet of the card entry types supported by the card reader.
	 * @return EnumSet of the card entry types supported by the CardTender instance
	 */
	public EnumSet<ECLCardEntryType> getFinalCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryModesSupportedByCardReader)
	{
		// With no tender restriction, the result is a copy of the reader's set, so callers may
		// change it freely. The reader set must not be null here or below.
		if (allowedCardEntryTypes == null || allowedCardEntryTypes.isEmpty())
		{
			// No card entry types were explicitly assigned for this card tender, use the
			// capabilities of the reader.
			return EnumSet.copyOf(cardEntryModesSupportedByCardReader);
		}

		// Work on a clone for the same reason as in getFinalCardTypes. The default five types with
		// a reader set of {SWIPE, EMV_CONTACT} give {SWIPE, EMV_CONTACT}.
		EnumSet<ECLCardEntryType> finalCardEntryTypes = allowedCardEntryTypes.clone();

		// First use the allowed card entry types from the tender.
		for (ECLCardEntryType eachCardEntryType : allowedCardEntryTypes)
		{
			if (!cardEntryModesSupportedByCardReader.contains(eachCardEntryType))
			{
				finalCardEntryTypes.remove(eachCardEntryType);
			}
		}

		// Special case for token card entry type, the only card entry type that should be accepted for tokenized card data
		if (finalCardEntryTypes.contains(ECLCardEntryType.TOKEN))
		{
			return EnumSet.of(ECLCardEntryType.TOKEN);
		}

		// EBT tenders keep only swipe and manual entry. For example, {SWIPE, EMV_CONTACT} becomes
		// {SWIPE}. If no allowed type survives, the result is empty.
		if (isEbtCashBenefit() || isEbtFoodStamp())
		{
			finalCardEntryTypes.retainAll(EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MANUALLY_ENTERED));
		}

		return finalCardEntryTypes;
	}

	/**
	 * Returns whether or not the card data retrieved from this tender is manually entered card data.
	 *
	 * @return True if the card data is manually entered, else false.
	 */
	@Override
	public boolean isManualCardEntry()
	{
		if (magStripeCardData == null)
		{
			// Before any card data exists, the answer depends on the allowed entry types. It is
			// true only if they are exactly {MANUALLY_ENTERED}; {SWIPE, MANUALLY_ENTERED} gives
			// false. Once mag stripe data is set, its source decides instead.
			return allowedCardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED) && allowedCardEntryTypes.size() == 1;
		}
		else
		{
			return magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED;
		}
	}

	/**
	 * Returns whether the tender represents a credit card.
	 *
	 * @return true if the tender represents a credit card, else false
	 */
	@Override
	public boolean isCreditCard()
	{
		// A tokenized tender is always treated as credit, whatever the card types or data say.
		if (isTokenizedCard())
		{
			return true;
		}

		// Without mag stripe data, the allowed set must be exactly {CREDIT}. The default {CREDIT,
		// DEBIT} therefore makes this and isDebitCard both false. EMV data is not consulted.
		if (magStripeCardData == null)
		{
			return allowedCardTypes.equals(EnumSet.of(ECLCardType.CREDIT));
		}
		else
		{
			return magStripeCardData.getCardType() == ECLCardType.CREDIT;
		}
	}

	/**
	 * Returns whether the tender represents a debit card.
	 *
	 * @return true if the tender represents a debit card, else false
	 */
	@Override
	public boolean isDebitCard()
	{
		if (isTokenizedCard())
		{
			return false;
		}

		if (magStripeCardData == null)
		{
			return allowedCardTypes.equals(EnumSet.of(ECLCardType.DEBIT));
		}
		else
		{
			return magStripeCardData.getCardType() == ECLCardType.DEBIT;
		}
	}

	/**
	 * Returns whether the tender represents an EBT (food stamp) card.
	 *
	 * @return true if the tender represents an EBT (food stamp) card, else false
	 */
	@Override
	public boolean isEbtFoodStamp()
	{
		if (isTokenizedCard())
		{
			return false;
		}

		// Decided only by the configured card types, never by the card data read.
		return allowedCardTypes.equals(EnumSet.of(ECLCardType.EBT_FOOD_STAMP));
	}

	/**
	 * Returns whether the tender represents an EBT (cash benefit) card.
	 *
	 * @return true if the tender represents an EBT (cash benefit) card, else false
	 */
	@Override
	public boolean isEbtCashBenefit()
	{
		if (isTokenizedCard())
		{
			return false;
		}

		return allowedCardTypes.equals(EnumSet.of(ECLCardType.EBT_CASH_BENEFIT));
	}

	/**
	 * Sets the card entry types that the tender represents.
	 *
	 * @param allowedCardEntryTypes the card entry types which the tender supports.
	 */
	@Override
	public void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> allowedCardEntryTypes)
	{
		// The caller's set is kept rather than copied, so later changes to it change this tender's
		// behaviour.
		this.allowedCardEntryTypes = allowedCardEntryTypes;
	}

	/**
	 * Sets the card types that the tender represents.
	 *
	 * @param allowedCardTypes the card types which the tender supports.
	 */
	@Override
	public void setAllowedCardTypes(EnumSet<ECLCardType> allowedCardTypes)
	{
		// Stored by reference like the entry types. The credit, debit and EBT checks compare
		// against this exact set.
		this.allowedCardTypes = allowedCardTypes;
	}

	@Override
	public ECLTriState getCardPresent()
	{
		return cardPresent;
	}

	@Override
	public void setCardPresent(ECLTriState cardPresent)
	{
		this.cardPresent = cardPresent;
	}

	@Override
	public ECLShopperInteractionType getShopperInteractionType()
	{
		return shopperInteractionType;
	}

	@Override
	public void setShopperInteractionType(ECLShopperInteractionType shopperInteractionType)
	{
		this.shopperInteractionType = shopperInteractionType;
	}

	@Override
	public void setRequireAvsForManualKeyTransaction(boolean requireAvsForManualKeyTransaction)
	{
		this.requireAvsForManualKeyTransaction = requireAvsForManualKeyTransaction;
	}

	@Override
	public boolean getRequireAvsForManualKeyTransaction()
	{
		return this.requireAvsForManualKeyTransaction;
	}

	@Override
	public void setCredentialOnFileType(ECLCredentialOnFileType type)
	{
		this.credentialOnFileType = type;
	}

	@Override
	public boolean requiresSpecifyingCardPresence()
	{
		boolean cardPresenceRequired = false;

		if (isManualCardEntry())
		{
			// Only manual entry needs this, and only while presence is null or UNKNOWN. YES or NO
			// satisfies it.
			cardPresenceRequired = (cardPresent == null || cardPresent == ECLTriState.UNKNOWN);
		}

		return cardPresenceRequired;
	}

	@Override
	public boolean requiresSpecifyingShopperInteractionType()
	{
		boolean shopperInteractionTypeRequired = false;

		// Applies only to manual entry with the card absent. The IN_PERSON default counts as
		// unspecified, so a card-not-present manual entry must choose another interaction type.
		if (isManualCardEntry() && cardPresent == ECLTriState.NO)
		{
			// IN_PERSON is the field's initial value, so this is true until a different type is
			// set.
			shopperInteractionTypeRequired = (shopperInteractionType == ECLShopperInteractionType.IN_PERSON || shopperInteractionType == null);
		}

		return shopperInteractionTypeRequired;
	}

	@Override
	public boolean requiresCardReaderConfigurationSessionKeys()
	{
		// Null, the constructor default, and empty both mean no keys are needed.
		return (requiredSessionKeyTypes != null && !requiredSessionKeyTypes.isEmpty());
	}

	@Override
	public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement()
	{
		// The requirement may receive a null set when no keys were configured.
		return new ECLCardReaderConfigurationSessionKeysRequirement(requiredSessionKeyTypes);
	}

	/**
	 * Sets the session key types required for the card reader configuration.
	 *
	 * @param requiredSessionKeys The session key types required for the tender.
	 */
	public void setRequiredSessionKeys(EnumSet<ECLSessionKeyType> requiredSessionKeys)
	{
		this.requiredSessionKeyTypes = requiredSessionKeys;
	}

	/**
	 * Returns the session keys associated with the tender.
	 *
	 * @return The session keys associated with the tender.
	 */
	public EnumSet<ECLSessionKeyType> getRequiredSessionKeys()
	{
		return requiredSessionKeyTypes;
	}

	/**
	 * Determines if on not the cardholder canceled the signature.
	 *
	 * @return True if the signature is canceled.
	 */
	public boolean isCanceledSignature()
	{

		// True if cancelSignature ran, or if the signature supplied through setDigitalSignature is
		// itself marked cancelled.
		return this.signatureCanceled || ((digitalSignature != null) ? digitalSignature.isCancelled() : false);
	}

	public void setCanCancelSignature(boolean canCancelSignature)
	{
		this.canCancelSignature = canCancelSignature;
	}

	/**
	 * Determines if the signature can be canceled.
	 *
	 * @return True if the signature can be canceled.
	 */
	@Override
	public boolean canCancelSignature()
	{
		return canCancelSignature;
	}

	/**
	 * Sets the signature canceled state to true.
	 */
	@Override
	public void cancelSignature()
	{
		// Does nothing when cancelling is not allowed. Otherwise a cancelled signature object is
		// stored, which satisfies isDigitalSignatureRequired.
		if (canCancelSignature)
		{
			digitalSignature = ECLSignatureData.createCancelledSignature();
			signatureCanceled = true;
		}
	}

	public ECLDccEligibilityInfo getDccEligibilityInfo()
	{
		return dccEligibilityInfo;
	}

	public void setDccEligibilityInfo(ECLDccEligibilityInfo dccEligibilityInfo)
	{
		this.dccEligibilityInfo = dccEligibilityInfo;
	}

	public String getNonEmvDccToken()
	{
		return nonEmvDccToken;
	}

	public void setNonEmvDccToken(String nonEmvDccToken)
	{
		this.nonEmvDccToken = nonEmvDccToken;
	}

	@Override
	public ECLDccDecision getDccDecision()
	{
		return dccDecision;
	}

	public void setDccDecision(ECLDccDecision dccDecision)
	{
		this.dccDecision = dccDecision;
	}

	public boolean isBypassDcc()
	{
		return bypassDcc;
	}

	public void setBypassDcc(boolean bypassDcc)
	{
		this.bypassDcc = bypassDcc;
	}

	public boolean isContactlessMagStripe()
	{
		// Only mag stripe data read by MSD_PROXIMITY counts. EMV contactless data does not.
		return hasMagStripeData() && magStripeCardData.getSource() == ECLCardEntryType.MSD_PROXIMITY;
	}

	public boolean hasCardData()
	{

		return hasMagStripeData() || hasEmvData();
	}

	@Override
	public boolean requiresAvs()
	{
		// No AVS is asked for before card data exists, or when no fields are configured.
		if (!hasCardData() || requiredAvsFields == null || requiredAvsFields.isEmpty())
		{
			return false;
		}

		for (ECLAVSField eachAvsField : requiredAvsFields)
		{
			// One missing field is enough to require AVS.
			if (!hasAvsData(eachAvsField))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean requiresCardReaderKeystoreInfoUpdate()
	{
		// Stays true until updateCardReaderKeystoreInfo runs. After that, only
		// resetCardReaderKeystoreInfoUpdateState makes it true again when
		// setRequiresCardReaderKeystoreInfoUpdate is called.
		return requiresCardReaderKeystoreInfoUpdate && !didUpdateCardReaderKeystoreInfo;
	}

	@Override
	public void updateCardReaderKeystoreInfo(Map<ECLConnectionParameter, String> connectionParams)
	{
		// Marks the update done even if none was requested. didUpdateCardReaderKeystoreInfo still
		// reports false in that case.
		didUpdateCardReaderKeystoreInfo = true;
		this.connectionParameters = connectionParams;
	}

	public void setRequiresCardReaderKeystoreInfoUpdate()
	{
		this.requiresCardReaderKeystoreInfoUpdate = true;
	}

	public boolean didUpdateCardReaderKeystoreInfo()
	{
		// True only when an update was both requested and performed.
		return requiresCardReaderKeystoreInfoUpdate && didUpdateCardReaderKeystoreInfo;
	}

	public Map<ECLConnectionParameter, String> getConnectionParameters()
	{
		return connectionParameters;
	}

	public void resetCardReaderKeystoreInfoUpdateState()
	{
		// Clears the request, the completion flag and the stored parameters together, so the next
		// request starts fresh.
		requiresCardReaderKeystoreInfoUpdate = false;
		didUpdateCardReaderKeystoreInfo = false;
		connectionParameters = null;
	}

	/**
	 * Sets the AVS fields required for the tender.
	 *
	 * @param requiredAvsFields The avs fields required for the tender.
	 */
	@Override
	public void setRequiredAvsFields(EnumSet<ECLAVSField> requiredAvsFields)
	{
		this.requiredAvsFields = requiredAvsFields;
	}

	/**
	 * Retrieves the signature option associated with the tender.
	 *
	 * @return The signature option, or DISABLED if none is set.
	 */
	public ECLSignatureOption getSignatureOption()
	{
		// The field can be null after setSignatureOption(null) or JSON input, so null is reported
		// as DISABLED.
		return signatureOption != null ? signatureOption : ECLSignatureOption.DISABLED;
	}

	/**
	 * Sets the signature option associated with the tender.
	 *
	 * @param option The signature option.
	 */
	@Override
	public void setSignatureOption(ECLSignatureOption option)
	{
		this.signatureOption = option;
	}

	/**
	 * Determines if the card reader should prompt for the signature.
	 *
	 * @return True if the capture signature process should be initiated.
	 */
	public boolean isSignatureOptionEnabled()
	{
		boolean shouldCaptureSignature = true;
		// getSignatureOption maps null to DISABLED. DISABLED and any option not listed here fall
		// to the default case and turn capture off.
		switch (getSignatureOption())
		{
			case ENABLED_ALL:
			// OPTIONAL captures exactly like ENABLED_ALL.
			case OPTIONAL:
				break;
			case ENABLED_MSR_ONLY:
				// With ENABLED_MSR_ONLY, only swiped data, or manually entered data with the card
				// marked present, prompts. EMV and contactless reads do not.
				shouldCaptureSignature = isSwipedMagStripe() || isManuallyEnteredMagStripe();
				break;
			default:
				shouldCaptureSignature = false;
				break;
		}
		return shouldCaptureSignature;
	}

	/**
	 * Helper function for signature option validity.
	 *
	 * @return True if the swipe was used to obtain the magstripe card data.
	 */
	private boolean isSwipedMagStripe()
	{
		return hasMagStripeData() && magStripeCardData.getSource() == ECLCardEntryType.SWIPE;
	}

	/**
	 * Helper function for signature option validity.
	 *
	 * @return True if the card data was manually entered and the card is present.
	 */
	private boolean isManuallyEnteredMagStripe()
	{
		// The card must be explicitly YES; NO, UNKNOWN or null all give false.
		return hasMagStripeData() && magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED &&
			cardPresent == ECLTriState.YES;
	}

	public String getOriginalAuthorizationResponseData()
	{
		return originalAuthorizationResponseData;
	}

	@Override
	public void setOriginalAuthorizationResponseData(String originalAuthorizationResponseData)
	{
		this.originalAuthorizationResponseData = originalAuthorizationResponseData;
	}

	public boolean hasManualKeyedCardData()
	{
		return false;
	}

	public ECLBinLookupResult getBinLookupResult()
	{
		return binLookupResult;
	}

	public void setBinLookupResult(ECLBinLookupResult binLookupResult)
	{
		this.binLookupResult = binLookupResult;
	}

	public boolean didHandleBinLookupResult()
	{
		return didHandleBinLookupResult;
	}

	public void setDidHandleBinLookupResult(boolean didHandleBinLookupResult)
	{
		this.didHandleBinLookupResult = didHandleBinLookupResult;
	}

	@Override
	public boolean isBypassDuplicationTransactionCheckOnCardReader()
	{
		return bypassDuplicationTransactionCheckOnCardReader;
	}

	@Override
	public void setBypassDuplicationTransactionCheckOnCardReader(boolean bypassDuplicationTransactionCheckOnCardReader)
	{
		this.bypassDuplicationTransactionCheckOnCardReader = bypassDuplicationTransactionCheckOnCardReader;
	}

}
