package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;

/**
 * Provides a callback for events during emv authorization request.
 */
public interface EmvAuthRequestListener extends StatusListener {
    /**
     * Sent when the EMV data required for the authorization request is available.
     * @param request The data needed to populate the authorization request
     */
    void onEmvAuthRequestDataAvailable(RuaEmvAuthorizationRequest request);
}
