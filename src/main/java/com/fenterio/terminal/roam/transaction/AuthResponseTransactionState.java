/*
 * Holds an authorization response and the listener it goes to, and delivers it through
 * deliverAuthResponse after the prepareDelivery hook has run. Every reader reply reaching this
 * state is passed to handleUnhandled.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.transaction.listener.AuthorizationListener;

public class AuthResponseTransactionState extends FlowState {
    public AuthorizationListener listener = null;
    public RuaAuthorizationResponse authResponse = null;

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.TXN_AUTH_RESPONSE;
    }

    /**
     * Both listener and authResponse start as null, so listener must be assigned before this is
     * called; prepareDelivery always runs before the listener sees the response.
     */
    public void deliverAuthResponse() {
        prepareDelivery();
        listener.onAuthorizationResponse(authResponse);
    }

    /**
     * Does nothing here; a subclass can override it to do work just before the response is
     * delivered.
     */
    public void prepareDelivery() {
        //no-op
    }

    @Override
    public void handleResponse(RuaResponse response) {
        handleUnhandled(response);
    }
}
