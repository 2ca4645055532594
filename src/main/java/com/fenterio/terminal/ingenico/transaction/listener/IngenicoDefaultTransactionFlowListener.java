package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Callbacks the default transaction flow uses to ask its caller for keys, selections and
 * authorization data. They also report status, failure and finalization.
 */
public interface IngenicoDefaultTransactionFlowListener
{
    /**
     * The set holds only the session key types that need updating.
     */
    void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> keyTypesToUpdate);
    
    void onExtPaymentTypeSelectionRequired(EnumSet<IngenicoPaymentType> paymentTypeList);
    
    void onExtAccountTypeSelectionRequired(EnumSet<IngenicoAccountType> accountTypeList);

    void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest emvAuthorizationRequest);

    void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason);

    void onEmvTransactionFailed(IngenicoRbaWrapperError operationError);

    void transactionFinalized();

    /**
     * Each onIgnored callback carries no data. It only signals which item was ignored.
     */
    void onIgnoredAuthResponse();

    void onIgnoredExtPaymentTypeSelectionResponse();

    void onIgnoredExtAccountTypeSelectionResponse();

    void onIgnoredCardEligibilityLookupOutcome();

    void onIgnoredEmvExtApplicationSelectionResponse();
    
    void onIgnoredEmvTransactionStart();

    void onIgnoredEmvTransactionEnd(); 
    
    void onStatusUpdate(IngenicoRbaWrapperStatus wrapperStatus);
}
