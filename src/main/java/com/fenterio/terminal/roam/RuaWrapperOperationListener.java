package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Told the outcome of each reader operation the wrapper runs outside a transaction flow.
 */
public interface RuaWrapperOperationListener {

    void onStatusUpdate(RuaWrapperStatus status);

    void onCardReadDataAvailable(RuaCardData cardData);

    void onCardReadFailure(RuaWrapperError error);

    void onCancelCardReadCompleted();

    void onDeviceStatusCompleted(RuaDeviceInformation deviceInformation);

    void onDeviceStatusFailure(RuaWrapperError error);

    void onEmvCapkUpdateCompleted();

    void onEmvCapkUpdateFailure(RuaWrapperError error);

    void onRebootDeviceStarting();

    void onRebootDeviceFailure(RuaWrapperError error);

    void onSetShutdownTimeoutCompleted();

    void onSetShutdownTimeoutFailure(RuaWrapperError error);
}
