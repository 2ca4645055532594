/*
 * Holds one cardholder verification outcome (method, rule, failure action and result) plus a
 * response code set after construction, and answers yes/no questions about it. The signature
 * checks combine the method and result with the reader's capabilities, read from the
 * DeviceInformationHolder singleton. As a result, needsSignatureCapture is true only when a
 * signature method is still unresolved and the connected device supports capture.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

public class CvmEvaluation {

    /**
     * Not set by the constructor, so it stays null until assigned; while null, isApproved returns
     * false.
     */
    public String responseCode;

    public final CardholderValidationMethod method;
    public final CardholderValidationRule rule;
    public final CardholderValidationFailureAction failureAction;
    public final CardholderValidationResult result;
    public CvmEvaluation(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction, CardholderValidationResult result) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
        this.result = result;
    }

    public boolean isSignatureCaptureSupported() {
        boolean supported = false;

        // When no device information has been stored in the holder yet, the method falls through
        // and reports false.
        RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();

        if (deviceInformation != null) {
            supported = deviceInformation.isSignatureCaptureSupported();
        }
        return supported;
    }

    public boolean isApproved() {
        // Only the exact string "000000" approves; null or any other value, such as "000001", does
        // not.
        return (responseCode != null && responseCode.equals("000000"));
    }

    public boolean isSignaturePending() {
        // True for the three signature-bearing methods only while the result is RESULT_UNKNOWN; a
        // signature method with a successful or failed result is not pending.
        return (method == CardholderValidationMethod.SIGNATURE || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE) && (result == CardholderValidationResult.RESULT_UNKNOWN);
    }

    public boolean needsSignatureCapture() {
        return (isSignaturePending() && isSignatureCaptureSupported());
    }

    public boolean isCardholderVerified() {
        // PIN and no-CVM methods count as verified whatever the result, so an ICC PIN method with
        // RESULT_FAILED makes this and isFailed both true.
        return method == CardholderValidationMethod.NO_CVM_REQUIRED || method == CardholderValidationMethod.NO_CVM_PERFORMED ||
                method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE || result == CardholderValidationResult.RESULT_SUCCESSFUL;
    }

    public boolean isFailed() {
        return method == CardholderValidationMethod.FAIL_CVM_PROCESSING || result == CardholderValidationResult.RESULT_FAILED;
    }
}
