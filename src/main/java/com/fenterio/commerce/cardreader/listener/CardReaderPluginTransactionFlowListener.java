package com.fenterio.commerce.cardreader.listener;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSignatureData;
import com.fenterio.commerce.ECLSignatureRequestReason;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthConfirmation;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionMagStripeAuthRequest;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.EnumSet;
import java.util.List;

/**
 * Callbacks that drive one card transaction from request to outcome. Several of them ask the
 * application for a choice: EMV application, account type, payment type, session keys or card
 * eligibility lookup. onEmvAuthRequestDataAvailable takes the request first, even though its
 * Javadoc lists that parameter last, and the parameter named emvCardData is the whole request
 * object. No method has a default, so adding one forces every implementation to change, and the
 * annotation marks the interface as updated in 7.2.0. onSignatureCaptureDataAvailable shares its
 * signature with CardReaderPluginOperationListener.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.2.0")
public interface CardReaderPluginTransactionFlowListener {
    /**
     * Callback when the card reader language has been changed
     *
     * @param languageInfo The language that the card reader is displaying
     */
    void onCardReaderLanguageChanged(ECLLanguageInformation languageInfo);

    /**
     * Callback when authorization data for a mag stripe transaction is available.
     */
    void onAuthRequestDataAvailable(CardReaderTransactionMagStripeAuthRequest request);

    /**
     * Callback when resuming or starting an EMV contact transaction is required.
     *
     * @param languageInfo             Language information
     * @param cardReaderLanguageChange Card Reader's language change request
     * @param emvCardData              Card data and other information extracted from card reader
     */
    void onEmvAuthRequestDataAvailable(CardReaderTransactionEmvAuthRequest emvCardData, ECLLanguageInformation languageInfo, boolean cardReaderLanguageChange);

    /**
     * Callback when an emv application selection is required. Developer MUST choose an EmvApplication provided here.
     *
     * @param applicationList Returns an array of {@link ECLEmvApplication}
     */
    void onEmvApplicationSelectionRequired(List<ECLEmvApplication> applicationList);

    /**
     * Callback when an a account type selection is required. Developer MUST select an account type.
     *
     * @param accountType Returns a Set of EMVAccountType that the card supports
     */
    void onAccountTypeSelectionRequired(EnumSet<ECLAccountType> accountType);

    /**
     * Callback when a payment type selection is required. Developer MUST select a payment type.
     *
     * @param limitedPaymentType Returns a Set of PaymentTypes
     */
    void onPaymentTypeSelectionRequired(EnumSet<ECLPaymentType> limitedPaymentType);

    /**
     * Callback when session key is required and must load key.
     *
     * @param sessionKeyType Returns a  SessionKeyType
     */
    void onSessionKeysRequired(EnumSet<ECLSessionKeyType> sessionKeyType);

    /**
     * Callback when a transaction outcome is provided
     *
     * @param transactionOutcome Returns the transaction outcome
     */
    void onTransactionOutcomeAvailable(ECLCardTransactionOutcome transactionOutcome);

    /**
     * Callback when card eligibility needs to be checked
     *
     * @param lookupData   Data related to the attempted transaction
     * @param lookupTypes  Types of lookup that can be performed
     */
    void onCardEligibilityLookupRequired(ECLCardEligibilityLookupData lookupData, EnumSet<ECLCardEligibilityLookupType> lookupTypes);

    /**
     * Callback when gratuity is entered on the PinPad.  The amount returned is in ECLMoney format.
     *
     * @param gratuityAmount Amount of tip given by the card holder
     */
    void onGratuityEntered(ECLMoney gratuityAmount);

    /**
     * Callback when signature is needed to complete a sale.
     *
     * @param signatureReason ECLSignatureRequestReason. This element indicates the reason the CSDK is requesting a signature
     */
    void onSignatureRequired(ECLSignatureRequestReason signatureReason);

    /**
     * Callback with signature data
     *
     * @param signatureData Signature coordinates relative to the card reader
     */
    void onSignatureCaptureDataAvailable(ECLSignatureData signatureData);

    /**
     * Callback once auth is completed
     *
     * @param emvAuthConfirmationData Authorization result
     * @param languageInfo            Language information
     * @param cardReaderLanguageChange  Card Reader's language change request
     */
    void onEmvAuthConfirmationDataAvailable(CardReaderTransactionEmvAuthConfirmation emvAuthConfirmationData, ECLLanguageInformation languageInfo, boolean cardReaderLanguageChange);

    /**
     * Callback when transaction completes
     */
    void onTransactionCompleted();

    /**
     * Callback for when transaction fails
     *
     * @param error Error details
     */
    void onTransactionFailure(ECLCommerceError error);

    /**
     * Callback with progress data for a transaction
     *
     * @param transactionProgressUpdate Callback with progress data for a transaction's stages
     */
    void onTransactionProgress(ECLTransactionProgress transactionProgressUpdate);

}
