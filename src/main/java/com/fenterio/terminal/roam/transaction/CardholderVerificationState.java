/*
 * Decides how cardholder verification ends and reports the result to a SignatureListener.
 * initialize must be called before handleVerificationOutcome, because every branch reads the
 * listener and the verification result. The outcome is checked in a fixed order: no result,
 * verified, approved Discover contactless EMV, signature pending, then failed or anything else. A
 * pending signature is routed by the configured signature option to completion or signature
 * capture. Errors from the outcome carry false as their second argument, while device errors
 * passed to handleError carry true.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.terminal.roam.CvmEvaluation;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.SignatureListener;
import com.fenterio.terminal.roam.util.RuaTlvData;

import java.util.Map;

/**
 * Represents the state during which the cardholder provides the signature
 */
public class CardholderVerificationState extends FlowState {

    public RuaErrorMapper errorMapper = new RuaErrorMapper();
    public SignatureListener listener = null;
    public CvmEvaluation verificationResult;
    public RuaCardReadSource cardReadSource;
    public RuaTlvData tlvData;
    public ECLSignatureOption signatureOption;

    /**
     * Handle response from device - this state should not receive any responses, but just in case.
     */
    @Override
    public void handleResponse(RuaResponse response) {
        handleUnhandled(response);
    }

    /**
     * Every device error goes to the listener and is reported as handled by returning true.
     */
    @Override
    public boolean handleError(RuaWrapperError error) {
        listener.onSignatureError(error, true);
        return true;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CARDHOLDER_VERIFICATION;
    }

    /**
     * Stores the inputs for a later handleVerificationOutcome call; nothing is checked here.
     */
    public void initialize(SignatureListener signatureDataListener, CvmEvaluation verificationResult, RuaCardReadSource cardReadSource, RuaTlvData tlvData, ECLSignatureOption signatureOption) {
        this.listener = signatureDataListener;
        this.verificationResult = verificationResult;
        this.cardReadSource = cardReadSource;
        this.tlvData = tlvData;
        this.signatureOption = signatureOption;
    }

    /**
     * Handle the result of cardholder verification and notify the listener
     */
    public final void handleVerificationOutcome() {
        if (verificationResult == null) {
            listener.onSignatureError(RuaWrapperError.TransactionError.CardholderVerificationNotSpecified, false);
            return;
        }

        if (verificationResult.isCardholderVerified()) {
            listener.onSignatureComplete();
            return;
        }

        // This check comes after isCardholderVerified, so a verified card completes before the
        // Discover rule is tested. An approved Discover contactless EMV read finishes without any
        // signature step.
        if (verificationResult.isApproved() && isDiscoverContactlessEmv()) {
            // Signature is not needed for contactless transaction with Discover card.
            listener.onSignatureComplete();
            return;
        }

        if (verificationResult.isSignaturePending()) {
            routeBySignatureOption();
            return;
        }

        if (verificationResult.isFailed()) {
            // cardholder verification has failed
            listener.onSignatureError(RuaWrapperError.TransactionError.CardholderVerificationFailed, false);
            return;
        }

        // fallback for any other outcome
        listener.onSignatureError(RuaWrapperError.TransactionError.CardholderVerificationFailed, false);
        return;
    }

    /**
     * All four conditions must hold: TLV data present, EMV_V2 track format, a Discover or Diners
     * Discover provider, and a contactless read. For example, the same card read over contact
     * returns false.
     */
    public final boolean isDiscoverContactlessEmv() {
        if (tlvData == null) {
            return false;
        }
        if (tlvData.getTrackDataFormat() != RuaTrackDataFormat.EMV_V2) {
            return false;
        }
        if (!isDiscoverApplication(tlvData.getEmvTlvData())) {
            return false;
        }
        if (cardReadSource != RuaCardReadSource.CONTACTLESS) {
            return false;
        }
        return true;
    }

    public void completeWithoutSignature() {
        listener.onSignatureComplete();
    }

    /**
     * Reports that a signature is required although the device cannot capture one, then completes
     * straight away.
     */
    public void requestUnsupportedSignature() {
        RuaSignatureRequestReason reason = RuaSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
        listener.onSignatureRequired(reason);
        listener.onSignatureComplete();
    }

    /**
     * A DISABLED option completes without a signature. ENABLED_MSR_ONLY asks for a signature only
     * on magstripe reads, so a contactless read completes. OPTIONAL and ENABLED_ALL always ask for
     * one, and any other value makes no listener call. signatureOption must be non-null, because a
     * switch on a null enum throws NullPointerException.
     */
    public final void routeBySignatureOption() {
        switch (signatureOption) {
            case DISABLED:
                completeWithoutSignature();
                break;
            case ENABLED_MSR_ONLY:
                if (cardReadSource == RuaCardReadSource.MAGSTRIPE) {
                    requestSignatureCapture();
                } else {
                    completeWithoutSignature();
                }
                break;
            case OPTIONAL:
            case ENABLED_ALL:
                requestSignatureCapture();
                break;
            default:
                break;
        }
    }

    /**
     * The status update is always sent. When the device supports capture, the method returns
     * without completing.
     */
    public final void requestSignatureCapture() {
        listener.onStatusUpdate(RuaWrapperStatus.SIGNATURE_VERIFICATION_STARTED);
        if (verificationResult.isSignatureCaptureSupported()) {
            return;
        }

        requestUnsupportedSignature();
    }

    /**
     * Determines the provider from the TLV map and accepts two Discover provider values.
     */
    public final boolean isDiscoverApplication(Map<String, String> emvTlvData) {
        ECLEmvApplicationProviderRid emvProvider = ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(emvTlvData);
        return (emvProvider == ECLEmvApplicationProviderRid.DISCOVER || emvProvider == ECLEmvApplicationProviderRid.DINERS_DISCOVER);
    }
}
