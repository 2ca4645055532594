/*
 * Defines the callbacks through which a transaction flow talks to its host. The host is asked for
 * session keys and for outside selection of payment type, account type or EMV application. It is
 * handed authorization and eligibility-lookup data, signature and gratuity results, and language
 * changes. It also learns of completion, failure, finalization and status updates.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCardEligibilityLookupType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;
import java.util.List;

public interface IngenicoDefaultTransactionFlowListener
{
    /**
     * Only the key types that need updating are passed, as an EnumSet.
     */
    void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> keyTypesToUpdate);
    
    /**
     * The argument carries the payment types the host may choose from. The matching onIgnored
     * callback below takes no arguments.
     */
    void onExtPaymentTypeSelectionRequired(EnumSet<IngenicoPaymentType> paymentTypeList);
    
    void onExtAccountTypeSelectionRequired(EnumSet<IngenicoAccountType> accountTypeList);

    /**
     * Uses the same request type that EmvAuthRequestFlow hands to its own step listener.
     */
    void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest emvAuthorizationRequest);

    /**
     * Uses the same confirmation type that EmvAuthConfirmationFlow reports as data.
     */
    void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest authorizationRequest);

    /**
     * The lookup data comes together with the set of lookup types to perform.
     */
    void onCardEligibilityLookupRequestDataAvailable(ECLCardEligibilityLookupData cardEligibilityLookupData, EnumSet<ECLCardEligibilityLookupType> lookupTypes);

    void onEmvExtApplicationSelectionRequired(List<ECLEmvApplication> applications);

    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse);

    void onGratuityEntryAvailable(IngenicoGratuityEntryResponse gratuityEntryResponse);

    void onLanguageChangedOnCardReader(ECLLanguageInformation newLanguage);

    void onEmvTransactionCompleted();

    void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason);

    /**
     * The failure arrives as a wrapper error, the same type the flow steps report.
     */
    void onEmvTransactionFailed(IngenicoRbaWrapperError operationError);

    void transactionFinalized();

    /**
     * None of the onIgnored methods take arguments, so an implementation learns only which kind of
     * event was ignored, not its content.
     */
    void onIgnoredAuthResponse();

    void onIgnoredExtPaymentTypeSelectionResponse();

    void onIgnoredExtAccountTypeSelectionResponse();

    void onIgnoredCardEligibilityLookupOutcome();

    void onIgnoredEmvExtApplicationSelectionResponse();
    
    void onIgnoredEmvTransactionStart();

    void onIgnoredEmvTransactionEnd(); 
    
    /**
     * Delivers wrapper status values as they arrive, separately from the result callbacks above.
     */
    void onStatusUpdate(IngenicoRbaWrapperStatus wrapperStatus);
}
