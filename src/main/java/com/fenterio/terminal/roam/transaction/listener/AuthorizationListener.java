package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;

/**
 * Provides a callback for events during an authorization request.
 */
public interface AuthorizationListener extends StatusListener {
    /**
     * Sent when the authorization response is received.
     * @param response The authorization response
     */
    void onAuthorizationResponse(RuaAuthorizationResponse response);
}
