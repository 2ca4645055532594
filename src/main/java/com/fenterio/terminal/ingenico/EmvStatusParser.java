/*
 * Builds a snapshot of an EMV transaction's status from the terminal's status response parameters.
 * A new parameter reader is asked for each field by its PARAMETER_ID, each raw string goes through
 * the matching enum's lookup, and the result is stored on a new EmvTransactionStatus. The
 * current-step value is read once and used twice: as the general transaction step, and as the
 * contactless suspend step when contactless has started or the flow is suspended.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.PARAMETER_ID;

public class EmvStatusParser {
    /**
     * Takes no input and builds a new reader and a new status object on each call, so results of
     * separate calls share no state.
     */
    public EmvTransactionStatus parseEmvStatus() {
        EmvTransactionStatus transactionStatus = new EmvTransactionStatus();
        IngenicoParameterReader reader = new IngenicoParameterReader();
        
        // header fields are read but not used
        reader.getParameter(PARAMETER_ID.P33_01_RES_STATUS);
        reader.getParameter(PARAMETER_ID.P33_01_RES_EMVH_CURRENT_PACKET_NBR);
        reader.getParameter(PARAMETER_ID.P33_01_RES_EMVH_PACKET_TYPE);
        
        // Each line passes the reader's string straight to a static lookup. What an unmatched or
        // missing value turns into is decided by those lookups, not here.
        transactionStatus.setTransactionType(IngenicoEmvTransactionType.getTransactionTypeById(reader.getParameter(PARAMETER_ID.P33_01_RES_TRANSACTION_CODE)));
        transactionStatus.setCardInsertedStatus(IngenicoEmvCardInsertedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F1_CHIP_CARD)));
        transactionStatus.setStartedStatus(IngenicoEmvStartedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F2_EMV_STARTED)));
        transactionStatus.setCompletedStatus(IngenicoEmvCompletedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F3_EMV_COMPLETED)));
        transactionStatus.setLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F4_LANGUAGE_SELECTED)));
        transactionStatus.setApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F5_APP_SELECTED)));
        transactionStatus.setApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F6_APP_CONFIRMED)));
        transactionStatus.setRewardReceivedStatus(IngenicoEmvRewardReceivedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F7_REWARD_REQ_RECEIVED)));
        transactionStatus.setPaymentTypeReceivedStatus(IngenicoEmvPaymentTypeReceivedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F8_PAYMENT_TYPE_RECEIVED)));
        transactionStatus.setAmountConfirmedStatus(IngenicoEmvAmountConfirmedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F9_AMOUNT_CONFIRMED)));
        transactionStatus.setLastPinTryStatus(IngenicoEmvLastPinTryStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F10_LAST_PIN_TRY)));
        transactionStatus.setOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F11_OFFLINE_PIN_ENTERED)));
        transactionStatus.setAccountTypeSelectedStatus(IngenicoEmvAccountTypeSelectedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F12_ACCOUNT_TYPE_SELECTED)));
        transactionStatus.setAuthRequestSentStatus(IngenicoEmvAuthRequestSentStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F13_AUTH_REQ_SENT)));
        transactionStatus.setAuthResponseReceivedStatus(IngenicoEmvAuthResponseReceivedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F14_AUTH_RES_RECEIVED)));
        transactionStatus.setAuthConfirmationSentStatus(IngenicoEmvAuthConfirmationSentStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F15_CONFIRMATION_RES_SENT)));
        transactionStatus.setTransactionCancelledStatus(IngenicoEmvTransactionCancelledStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F16_TRANSACTION_CANCELLED)));
        transactionStatus.setCardDataInvalidStatus(IngenicoEmvCardDataInvalidStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F17_CARD_CANNOT_READ)));
        transactionStatus.setCardOrAppBlockedStatus(IngenicoEmvCardOrAppBlockedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F18_CARD_OR_APP_BLOCKED)));
        transactionStatus.setErrorDetectedStatus(IngenicoEmvErrorDetectedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F19_ERROR_DETECTED)));
        transactionStatus.setPrematureCardRemovalStatus(IngenicoEmvPrematureCardRemovalStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F20_PREMATURE_CARD_REMOVAL)));
        transactionStatus.setCardNotSupportedStatus(IngenicoEmvCardNotSupportedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F21_CARD_NOT_SUPPORTED)));
        transactionStatus.setMacVerifiedStatus(IngenicoEmvMacVerifiedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F22_MAC_VERIFICATION)));
        transactionStatus.setPostConfirmationWaitStartedStatus(IngenicoEmvPostConfirmationWaitStartedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F23_POST_CONFIRM_START_TO_WAIT)));
        transactionStatus.setSignatureRequestStatus(IngenicoEmvSignatureRequestStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F24_SIGNATURE_REQUEST)));
        transactionStatus.setTransactionPreparationSentStatus(IngenicoEmvTransactionPreparationSentStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F25_TRANSACTION_PREPARATION_SENT)));
        // Held in a local because the suspend check at the end needs it after it has been stored.
        IngenicoEmvFlowSuspendedStatus emvFlowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F26_EMV_FLOW_SUSPENDED));
        transactionStatus.setFlowSuspendedStatus(emvFlowSuspendedStatus);
        transactionStatus.setOnlinePinRequestedStatus(IngenicoEmvOnlinePinRequestedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F27_ONLINE_PIN_REQUESTED)));
        // Kept as the raw string so two different step enums can resolve it.
        String stepId = reader.getParameter(PARAMETER_ID.P33_01_RES_F28_CURRENT_EMV_STEP);
        transactionStatus.setTransactionStep(IngenicoEmvTransactionStep.getTransactionStepById(stepId));
        // The two reserved fields and the cashback flag are requested but not stored on the
        // status.
        reader.getParameter(PARAMETER_ID.P33_01_RES_F29_RESERVED);
        reader.getParameter(PARAMETER_ID.P33_01_RES_F30_RESERVED);
        reader.getParameter(PARAMETER_ID.P33_01_RES_F31_EMV_CASHBACK);
        // Held in a local for the same end check as the flow-suspended status.
        IngenicoEmvContactlessTransactionStartedStatus ctlsTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F32_CONTACTLESS_STATUS));
        transactionStatus.setContactlessTransactionStartedStatus(ctlsTransactionStartedStatus);
        transactionStatus.setContactlessErrorFlagStatus(IngenicoEmvContactlessErrorFlagStatus.getStatusById(reader.getParameter(PARAMETER_ID.P33_01_RES_F33_CONTACTLESS_ERROR)));
        
        // Example: contactless STARTED with the flow not suspended still sets the suspend step. If
        // neither condition holds, the suspend step keeps the UNKNOWN default from
        // EmvTransactionStatus.
        if(ctlsTransactionStartedStatus == IngenicoEmvContactlessTransactionStartedStatus.STARTED || emvFlowSuspendedStatus == IngenicoEmvFlowSuspendedStatus.SUSPENDED) {
        	transactionStatus.setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep.getTransactionStepById(stepId));	
        }
        
        // Every field except the contactless suspend step has been set by this point, with
        // whatever value its lookup returned.
        return transactionStatus;
    }
}
