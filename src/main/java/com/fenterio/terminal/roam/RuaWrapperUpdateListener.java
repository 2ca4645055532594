package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told how a device update (configuration, then firmware when it is behind) ends.
 */
public interface RuaWrapperUpdateListener {

    void onDeviceUpdateSuccess();

    void onDeviceUpdateFailure(RuaWrapperError error);
}
