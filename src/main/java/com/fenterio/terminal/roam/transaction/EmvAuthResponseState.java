/*
 * Sends the EMV authorization response to the device and reports the device's result.
 * startAuthorization must run first, because it stores the result listener and creates the
 * operation with this state registered as its transaction listener. sendConfirmation then passes
 * the stored response and the AID prefix flag to completeEmvTransaction. The device's answer
 * arrives as a TrackResponse in handleResponse: success goes to onResult, and anything else is
 * mapped to an error.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.TrackResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.operation.listener.TimeoutListener;
import com.fenterio.terminal.roam.transaction.listener.ResultListener;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;

/**
 * Represents a state whereby the EMV authorization response is sent to the device to complete the transaction.
 */
public class EmvAuthResponseState extends FlowState implements TimeoutListener {
    public static final CommerceLogger logger = CommerceLogger.getLogger(EmvAuthResponseState.class);

    public ResultListener listener = null;
    public RuaOperation operation = null;
    public String aid;
    /**
     * Must be assigned before sendConfirmation; it defaults to null.
     */
    public RuaEmvAuthorizationResponse response = null;

    public final boolean isDiscoverAid() {
        // True only when aid is non-null and starts with the fixed prefix; a null aid gives false.
        return (aid != null && aid.startsWith("A000000152"));
    }

    public void startAuthorization(ResultListener listener) {
        this.listener = listener;
        // Uses the getters, so the inherited handler, configuration and connectivity fields must
        // be set before this call.
        this.operation = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
        operation.setTransactionListener(this);
    }

    public void notifyFailure(RuaWrapperError error) {
        this.listener.onResultError(error);
    }

    /**
     * Handles the track response of the completed EMV transaction; other responses are only logged
     *
     * @param response response received from device
     */
    @Override
    public void handleResponse(RuaResponse response) {
        if (response instanceof TrackResponse) {
            handleAuthResponse((TrackResponse) response);
        } else {
            handleUnhandled(response);
        }
    }

    public final void handleAuthResponse(TrackResponse trackResponse) {
        // Only TRUE counts as success; FALSE and the third tri-state value both take the error
        // path.
        if (trackResponse.getSuccessState() == TriStateBoolean.TRUE) {
            listener.onResult(trackResponse);
        } else {
            ErrorCode ruaErrorCode = trackResponse.getErrorCode();
            logger.error("doEmvAuthConfirmation - failed with {}", ruaErrorCode != null ? ruaErrorCode.toString() : "null errorCode");
            RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(ruaErrorCode);
            notifyFailure(error);
        }
    }

    /**
     * Requires startAuthorization first, since operation is null until then.
     */
    public void sendConfirmation() {
        operation.completeEmvTransaction(this.response,isDiscoverAid());
    }

    /**
     * Timeouts from the operation produce no callback from this state.
     */
    @Override
    public void onTimeout() {

    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_RESPONSE;
    }
}
