/*
 * EmvAuthRequestFlow requires this type for the listener that it notifies with each new request
 * object.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;

/**
 * Listener for EMV authorization request data.
 */
public interface TransactionFlowEmvAuthRequestListener extends TransactionFlowListener
{
    void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest authorizationRequest);
}
