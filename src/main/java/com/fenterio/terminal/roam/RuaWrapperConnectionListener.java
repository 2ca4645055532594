package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told when a reader connects (with its information), fails to connect, or disconnects.
 */
public interface RuaWrapperConnectionListener {

    void onDeviceConnect(RuaDeviceInformation deviceInformation);

    void onDeviceConnectFailure(RuaWrapperError error);

    void onDeviceDisconnect();
}
