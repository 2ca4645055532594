package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Provides a callback for events during a signature request.
 */
public interface SignatureListener extends StatusListener {
    /**
     * Sent when the signature has been completed.
     */
    void onSignatureComplete();

    /**
     * Sent when a signature has been requested. {@link #onSignatureError(RuaWrapperError, boolean)}
     * will be sent if an issue was encountered collecting the signature.
     * @param reason The reason the signature is being requested
     */
    void onSignatureRequired(RuaSignatureRequestReason reason);

    /**
     * Sent if an error is encountered while collecting the signature.
     * @param error The error preventing the signature from being collected
     * @param canRetry Whether or not the signature should be collected again.
     */
    void onSignatureError(RuaWrapperError error, boolean canRetry);
}
