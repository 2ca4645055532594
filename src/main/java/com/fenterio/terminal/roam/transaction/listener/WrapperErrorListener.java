package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks for wrapper errors and for the device becoming ready again through onReset.
 */
public interface WrapperErrorListener extends StatusListener {
    /**
     * Sent when device is ready.
     */
    void onReset();
    /**
     * Sent when an error is encountered.
     * @param error Includes details of the error encountered
     */
    void onError(RuaWrapperError error);
}
