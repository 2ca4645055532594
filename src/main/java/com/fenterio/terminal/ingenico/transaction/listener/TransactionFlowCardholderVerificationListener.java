/*
 * Reports cardholder verification results. These are a signature request with its reason, captured
 * signature data, success, or a failure that carries an error and an isFatal flag.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface TransactionFlowCardholderVerificationListener extends TransactionFlowListener
{
    void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason);

    void onCardholderVerificationSuccess();

    void onCardholderVerificationFailure(IngenicoRbaWrapperError error, boolean isFatal);

    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse);
}
