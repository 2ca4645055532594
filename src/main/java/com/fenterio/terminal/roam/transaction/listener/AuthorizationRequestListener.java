package com.fenterio.terminal.roam.transaction.listener;

/**
 * The transaction flow's listener of the authorization request state.
 */
public interface AuthorizationRequestListener extends CancelListener {
}
