/*
 * A visitor over RuaResponse subclasses. Each response's accept method calls the one visit method
 * for its own type, as CryptogramResponse, SimpleResponse and StatusResponse do here, so an
 * implementer handles every response kind without type checks or casts. MessageQueue calls accept
 * with its single visitor from its worker thread, so these methods run on that thread.
 */
package com.fenterio.terminal.roam;

public interface MessageVisitor {
    void visitCryptogramResponse(final CryptogramResponse cryptogramResponse);
    void visitSimpleResponse(final SimpleResponse setHexResponse);
    void visitStatusResponse(final StatusResponse statusResponse);

    void visitProgressResponse(final ProgressResponse response);
    void visitResultResponse(final ResultResponse response);

    void visitDeviceResponse(final DeviceResponse paymentResponse);
    void visitEmvResponse(final EmvResponse paymentResponse);
    void visitCardResponse(final CardResponse paymentResponse);
    void visitPinResponse(final PinResponse paymentResponse);
    void visitSignatureResponse(final SignatureResponse paymentResponse);
    void visitConfigResponse(final ConfigResponse paymentResponse);
    void visitAbortResponse(final AbortResponse paymentResponse);
    void visitTimeoutResponse(final TimeoutResponse paymentResponse);
    void visitResetResponse(final ResetResponse paymentResponse);
    void visitPairingResponse(final PairingResponse paymentResponse);
    void visitKeyResponse(final KeyResponse paymentResponse);
    void visitTrackResponse(final TrackResponse paymentResponse);
    void visitAmountResponse(final AmountResponse paymentResponse);
    void visitReceiptResponse(final ReceiptResponse paymentResponse);
    void visitVersionResponse(final VersionResponse paymentResponse);
    void visitBatteryResponse(final BatteryResponse paymentResponse);
    void visitErrorResponse(final ErrorResponse paymentResponse);
}
