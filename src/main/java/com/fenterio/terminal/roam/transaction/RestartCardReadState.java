package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.SimpleResponse;
import com.fenterio.terminal.roam.transaction.listener.CardReadListener;

/**
 * Represents a state whereby card reading is restarted on the connected device
 */
public class RestartCardReadState extends FlowState {

    public final CardReadListener listener;

    public RestartCardReadState(CardReadListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Notifies the listener once the device answers with a simple response; other responses are only logged
     */
    @Override
    public void handleResponse(RuaResponse response) {
        if (response instanceof SimpleResponse) {
            listener.proceed();

        } else {
            logger.debug("Response not handled by state ({})", response);
        }
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.RESTART_CARD_READ;
    }
}
