/*
 * Declares the callbacks the default transaction flow makes to its owner, one method per event,
 * with that event's data as the argument.
 */
package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.List;

/**
 * What the default transaction flow tells its owner: progress, the data the host must authorize,
 * the card's answers, and the end of the EMV transaction.
 */
public interface RuaDefaultTransactionFlowListener {

    void onStatusUpdate(RuaWrapperStatus status);

    /**
     * Receives the applications the card offered, for the owner to choose among.
     */
    void onEmvApplicationSelectionRequired(List<ECLEmvApplication> applications);

    /**
     * There are two authorization request callbacks with different request types, one general and
     * one EMV-specific.
     */
    void onAuthRequestDataAvailable(RuaTransactionFlowAuthorizationRequest authRequestData);

    void onEmvAuthRequestDataAvailable(RuaEmvAuthorizationRequest emvAuthorizationRequest);

    void onEmvAuthConfirmationDataAvailable(RuaEmvAuthorizationConfirmation confirmationData);

    void onSignatureRequired(RuaSignatureRequestReason reason);

    void onEmvTransactionCompleted();

    void onEmvTransactionFailed(RuaWrapperError error);

    /**
     * Like onEmvTransactionCompleted, the three onIgnored callbacks carry no arguments, so the
     * owner learns only that the named event occurred.
     */
    void onIgnoredAuthResponse();

    void onIgnoredEmvTransactionStart();

    void onIgnoredEmvTransactionEnd();
}
