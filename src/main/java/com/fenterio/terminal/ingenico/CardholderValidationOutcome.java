/*
 * Holds one cardholder verification outcome (method, rule, failure action and result), fixed at
 * construction, and answers questions about it. The verified, failed and signature checks read
 * only the method and result, while isUnset reads all four parts. Whether a pending signature can
 * be captured depends on device information from the shared DeviceInformationHolder singleton.
 * needsSignatureCapture therefore combines this fixed outcome with global state read at call time.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

public class CardholderValidationOutcome {

    private final CardholderValidationMethod method;
    private final CardholderValidationRule rule;
    private final CardholderValidationFailureAction failureAction;
    private final CardholderValidationResult result;


    public CardholderValidationOutcome(CardholderValidationMethod method, CardholderValidationRule rule, CardholderValidationFailureAction failureAction, CardholderValidationResult result) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
        this.result = result;
    }

    /**
     * Reads the holder on every call, so the answer follows whatever device information is stored
     * at that moment; no stored information yields false.
     */
    public boolean isSignatureCaptureSupported() {
        IngenicoDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
        return deviceInformation != null && deviceInformation.isSignatureCaptureSupported();
    }

    /**
     * True only when all four parts equal UNKNOWN; a single known part, or a null part, makes the
     * outcome count as set.
     */
    public boolean isUnset() {
        return method == CardholderValidationMethod.UNKNOWN && rule == CardholderValidationRule.UNKNOWN
                && result == CardholderValidationResult.UNKNOWN && failureAction == CardholderValidationFailureAction.UNKNOWN;
    }

    /**
     * The listed no-CVM and PIN methods count as verified whatever the result, and any method
     * counts once the result is RESULT_SUCCESSFUL.
     */
    public boolean isCardholderVerified() {
        return method == CardholderValidationMethod.NO_CVM_REQUIRED
                || method == CardholderValidationMethod.NO_CVM_PERFORMED
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE
                || result == CardholderValidationResult.RESULT_SUCCESSFUL;
    }

    /**
     * Independent of isCardholderVerified: method NO_CVM_REQUIRED with RESULT_FAILED makes both
     * checks true.
     */
    public boolean isFailed() {
        return method == CardholderValidationMethod.FAIL_CVM_PROCESSING || result == CardholderValidationResult.RESULT_FAILED;
    }

    /**
     * Only the three signature-bearing methods qualify, and only while the result is
     * RESULT_UNKNOWN; any recorded result ends the pending state.
     */
    public boolean isSignaturePending() {
        return (method == CardholderValidationMethod.SIGNATURE
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE)
                && result == CardholderValidationResult.RESULT_UNKNOWN;
    }

    /**
     * Short-circuits, so device information is read only when a signature is pending.
     */
    public boolean needsSignatureCapture() {
        return isSignaturePending() && isSignatureCaptureSupported();
    }
}
