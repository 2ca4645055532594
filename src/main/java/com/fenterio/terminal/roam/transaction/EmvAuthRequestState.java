package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.EmvConfirmationMapper;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthRequestListener;
import com.fenterio.terminal.roam.util.RuaTlvData;

/**
 * State in which the EMV authorization request data is passed to the listener
 */
public class EmvAuthRequestState extends FlowState {

    public EmvConfirmationMapper requestMapper = new EmvConfirmationMapper();
    public EmvAuthRequestListener listener = null;
    public RuaTlvData tlvData = null;

    /**
     * Prepare authorization request data and pass it to the listener
     */
    public final void sendAuthRequest() {
        RuaEmvAuthorizationRequest request = new RuaEmvAuthorizationRequest();
        request.setTlvData(tlvData);
        request.setEmvContactlessSupported(isContactlessSupported());
        listener.onEmvAuthRequestDataAvailable(request);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.EMV_TXN_AUTH_REQUEST;
    }
}
