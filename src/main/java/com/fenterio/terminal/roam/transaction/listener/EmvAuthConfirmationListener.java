package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told of the card's answer to the host authorization, or of the error that stopped it.
 */
public interface EmvAuthConfirmationListener extends StatusListener {
    void onEmvAuthConfirmationDataAvailable(RuaEmvAuthorizationConfirmation confirmation);

    void onEmvAuthConfirmationError(RuaWrapperError error);
}
