/*
 * Adds one callback that delivers the authorization response to the base flow-step listener.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;

public interface TransactionFlowAuthResponseListener extends TransactionFlowListener
{
    void onAuthResponseDataAvailable(final IngenicoAuthorizationResponse response);
}
