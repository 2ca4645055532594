/*
 * Contract through which a tender reports what must still be supplied or confirmed before it can
 * proceed. This covers account or payment type selection, digital signature, card data, EMV
 * application selection, card reader session keys and keystore updates, card presence, shopper
 * interaction type, AVS, voice referral and signature verification. Boolean methods flag whether a
 * step is needed, and the getters return the matching requirement object, last error, phone number
 * or minimum signature size.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.6.0" )
@SupportedSince(Version = "2.4.0")
public interface ECLTenderRequirementsInterface {
    ECLAccountTypeSelectionRequirement getAccountTypeSelectionRequirement();
    ECLPaymentTypeSelectionRequirement getPaymentTypeSelectionRequirement();
    boolean isTransactionAccountTypeSelectionRequired();
    boolean isTransactionPaymentTypeSelectionRequired();
    boolean isDigitalSignatureRequired();
    boolean isCardDataRequired();
    boolean isEmvApplicationSelectionRequired();
    boolean requiresCardReaderConfigurationSessionKeys();
    boolean requiresCardReaderKeystoreInfoUpdate();
    boolean requiresSpecifyingCardPresence();
    /**
     * Marked as added in 6.6.0, which matches the Update marker on the interface itself.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
    boolean requiresSpecifyingShopperInteractionType();
    boolean requiresAvs();
    ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement();
    ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement();
    ECLVoiceReferralRequirement getRequiresVoiceReferral();
    ECLSignatureVerificationRequirement getRequiresSignatureVerification();
    ECCError getLastSignatureError();
    ECCError getLastVoiceReferralError();
    String getVoiceReferralPhoneNumber();
    ECLDimension getMinimumDigitalSignatureSize();
    boolean canCancelSignature();
}
