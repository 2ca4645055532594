/*
 * Decides whether cardholder verification passes, fails or needs a signature, based on the outcome
 * handed to start. A verified or unset outcome succeeds. A failed one fails, unless the device is
 * unattended and keyless or the transaction is a return. A pending signature goes through the
 * signature rules, which combine the configured option, the card source, the device's signature
 * capability and a Canadian Amex contactless exception. When capture goes ahead, the selected
 * device operation drives it and the signature callbacks report back through the verification
 * listener. A signature that cannot be captured still ends in success, after the listener is told
 * one is required.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardholderValidationOutcome;
import com.fenterio.terminal.ingenico.DeviceOperation;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTerminalVariables;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSignatureCaptureOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowCardholderVerificationListener;

public class CardholderVerificationState extends BaseTransactionFlowState implements IngenicoSignatureCaptureOperationListener {
    
    private CardholderValidationOutcome cardholderVerificationResult;
    private IngenicoRbaWrapper rbaWrapper;
    private TransactionFlowCardholderVerificationListener cardholderVerificationListener = null;
    private IngenicoOperation cardholderVerificationOperation = null;
    private ECLSignatureOption signatureOption;
    private IngenicoCardData cardData;
    private ECLCountryCode countryCode;
    private boolean signatureFallbackAllowed;
    private IngenicoTransactionType transactionType;

    /**
     * Must run before execute; it creates the operation whose signature callbacks return to this
     * state.
     */
    public void start(IngenicoRbaWrapper rbaWrapper,
                      TransactionFlowCardholderVerificationListener cardholderVerificationListener,
                      CardholderValidationOutcome cardholderVerificationResult,
                      IngenicoCardData cardData,
                      ECLSignatureOption signatureOption,
                      IngenicoTransactionType transactionType,
                      ECLCountryCode countryCode,
                      boolean signatureFallbackAllowed) {
        this.cardholderVerificationListener = cardholderVerificationListener;
        this.cardholderVerificationResult = cardholderVerificationResult;
        this.cardholderVerificationOperation = new IngenicoOperation(rbaWrapper);
        cardholderVerificationOperation.setSignatureCaptureListener(this);
        this.rbaWrapper = rbaWrapper;
        this.cardData = cardData;
        this.transactionType = transactionType;
        this.signatureOption = signatureOption;
        this.countryCode = countryCode;
        this.signatureFallbackAllowed = signatureFallbackAllowed;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.CARDHOLDER_VERIFICATION;
    }

    @Override
    public void execute() {
        verifyCardholder();
    }
    
    public boolean isSignatureFallbackAllowed() {
        return signatureFallbackAllowed;
    }

    private void verifyCardholder() {
        // The order of checks matters: a verified result wins over every other flag, and a null
        // outcome is reported as not specified rather than as failed.
        if (cardholderVerificationResult != null) {
            if (cardholderVerificationResult.isCardholderVerified()) {
                cardholderVerificationListener.onCardholderVerificationSuccess();
            } else if (cardholderVerificationResult.isUnset()) {
                cardholderVerificationListener.onCardholderVerificationSuccess();
            } else if (cardholderVerificationResult.isSignaturePending()) {
                evaluateSignatureRequirement();
            } else if (cardholderVerificationResult.isFailed()) {
                // A failed verification is accepted on unattended keyless devices and for returns.
                // Otherwise the failure is reported as not recoverable.
                if (IngenicoConfigurationHelper.getInstance().isUnattendedKeylessDevice() || transactionType == IngenicoTransactionType.RETURN) {
                    cardholderVerificationListener.onCardholderVerificationSuccess();
                } else {
                    cardholderVerificationListener.onCardholderVerificationFailure(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed, false);
                }
            } else {
                // Any outcome that matches none of the checks above fails the same way.
                cardholderVerificationListener.onCardholderVerificationFailure(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed, false);
            }
        } else {
            cardholderVerificationListener.onCardholderVerificationFailure(IngenicoRbaWrapperError.TransactionError.CardholderVerificationNotSpecified, false);
        }
    }

    private void evaluateSignatureRequirement() {
        boolean captureSignature = false;
        boolean optionalSignature = false;

        // DISABLED captures nothing, and OPTIONAL captures with the optional flag set.
        // ENABLED_MSR_ONLY captures only for swiped or keyed cards, and every other option
        // captures a required signature. Example: ENABLED_MSR_ONLY with a contact chip card
        // completes with success and no signature.
        switch (signatureOption) {
            case DISABLED:
                break;
            case OPTIONAL:
                captureSignature = true;
                optionalSignature = true;
                break;
            case ENABLED_MSR_ONLY:
                IngenicoCardSource cardSource = cardData.getCardSource();
                if (cardSource == IngenicoCardSource.SWIPE || cardSource == IngenicoCardSource.SWIPE2 ||
                        cardSource == IngenicoCardSource.MANUAL_ENTRY) {
                    captureSignature = true;
                }
                break;
            default:
                captureSignature = true;
                break;
        }

        if (captureSignature && !isSignatureSkipped()) {
            requestSignature(optionalSignature);
        } else {
            // Signature not required, or not supported for this device / card
            completeWithSuccess();
        }
    }

    private boolean isSignatureSkipped() {
        // check signature cvm and device capability before any other checks
        if (IngenicoConfigurationHelper.getInstance().doesDeviceSupportSignatureCvm(rbaWrapper) == ECLTriState.NO) {
            return true;
        }
        // Canada Amex contactless chip cards skip signature
        if (countryCode == ECLCountryCode.CA && cardData.getApplicationProvider() == ECLEmvApplicationProviderRid.AMEX && 
                cardData.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY) {
            return true;
        }
        return false;
    }

    private void requestSignature(boolean optionalSignature) {
        // Start signature capture operation
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_STARTED);
        // Capture starts only when the outcome says capture is supported. For contactless chip
        // cards it also needs either an optional signature or a passing
        // supportsSignatureCaptureForNonRbaDevice check on the selected device operation. Every
        // other case reports that capture is not supported.
        if (cardholderVerificationResult.isSignatureCaptureSupported()) {
            DeviceOperation deviceOp = DeviceOperationSelector.INSTANCE.selectDeviceOperation();
            IngenicoCardSource cardSource = cardData.getCardSource();
            if ((cardSource != IngenicoCardSource.CHIP_PROXIMITY || optionalSignature || deviceOp.supportsSignatureCaptureForNonRbaDevice())) {
                // The wrapper's language is stored in the terminal variables right before capture
                // starts.
                IngenicoTerminalVariables.setCurrentLanguage(rbaWrapper, rbaWrapper.getCurrentLanguage());
                deviceOp.startCardholderVerificationWithSignature(cardholderVerificationOperation, cardSource, optionalSignature);
            } else {
                failWithSignatureNotSupported();
            }
        } else {
            failWithSignatureNotSupported();
        }
    }

    public void completeWithSuccess() {
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    /**
     * Tells the listener a signature is required because the device cannot capture it, then still
     * completes verification with success.
     */
    public void failWithSignatureNotSupported() {
        IngenicoSignatureRequestReason reason =
                IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
        cardholderVerificationListener.onSignatureRequired(reason);
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    @Override
    public void onSignatureCaptureStarted() {
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_STARTED);
    }

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError error) {
        // Drawing and verification are both marked complete even when capture failed, matching the
        // status sequence of a successful capture.
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);

        // gather signature capture failure reason, default to error, override if cancelled
        IngenicoSignatureRequestReason reason =
                IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
        // A null error, or any code other than a signature cancelled on the device, is reported as
        // a capture error.
        if (error != null && error.getCode() == IngenicoRbaWrapperError.Code.CancelledSignatureOnDevice) {
            reason = IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED;
        }
        cardholderVerificationListener.onSignatureRequired(reason);
        // complete operation with success
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    /**
     * The signature drawn on the reader goes to the flow and verification completes with success; a
     * signature cancelled on the reader takes the failure path as a cancel.
     */
    @Override
    public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response) {
        if (response.getSignatureData() == null) {
            onSignatureCaptureFailure(IngenicoRbaWrapperError.CardReadError.CancelledSignatureOnDevice);
            return;
        }
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        cardholderVerificationListener.onStatusUpdate(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);
        cardholderVerificationListener.onSignatureCaptureDataAvailable(response);
        cardholderVerificationListener.onCardholderVerificationSuccess();
    }

    @Override
    public boolean isErrorRecoverable(IngenicoRbaWrapperError error) {
        cardholderVerificationListener.onCardholderVerificationFailure(error, true);
        return true;
    }
}
