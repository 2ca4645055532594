/*
 * Turns the device's EMV authorization confirmation parameters into a listener callback.
 * responseParams and listener must be set before completeEmvAuthConfirmation is called. On a
 * Success response code, the mapper builds a confirmation object that is passed on. Any other code
 * is logged, mapped to a RuaWrapperError and reported as an error.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.EmvConfirmationMapper;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthConfirmationListener;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.Map;

/**
 * Represents a state whereby the EMV authorization confirmation data from the device is passed to the listener,
 * or the failure reported by the device is converted into an error.
 */
public class EmvAuthConfirmationState extends FlowState {
    /**
     * A single static logger shared by all instances, separate from the per-instance logger
     * inherited from FlowState.
     */
    public static final CommerceLogger logger = CommerceLogger.getLogger(EmvAuthConfirmationState.class);

    public final EmvConfirmationMapper confirmationMapper = new EmvConfirmationMapper();
    public Map<Parameter, Object> responseParams = null;
    public EmvAuthConfirmationListener listener = null;

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_CONFIRMATION;
    }

    public final void completeEmvAuthConfirmation() {
        // A missing ResponseCode entry gives null, which fails the Success check and takes the
        // error path.
        ResponseCode responseCode = (ResponseCode) responseParams.get(Parameter.ResponseCode);

        if (responseCode == ResponseCode.Success) {
            RuaEmvAuthorizationConfirmation confirmation = confirmationMapper.buildConfirmation(responseParams);
            // Set after the mapper runs, so the raw CryptogramInformationData parameter replaces
            // whatever the mapper put in that field.
            confirmation.setCryptogramInformationData((String) responseParams.get(Parameter.CryptogramInformationData));

            listener.onEmvAuthConfirmationDataAvailable(confirmation);
        } else {
            ErrorCode ruaErrorCode = (ErrorCode) responseParams.get(Parameter.ErrorCode);
            // A missing ErrorCode is logged as text, and the null is still passed to the mapper.
            logger.error("doEmvAuthConfirmation - failed with {}", ruaErrorCode != null ? ruaErrorCode.toString() : "null errorCode");
            RuaWrapperError error = RuaErrorMapper.convertRuaErrorToWrapperError(ruaErrorCode);
            listener.onEmvAuthConfirmationError(error);
        }
    }
}
