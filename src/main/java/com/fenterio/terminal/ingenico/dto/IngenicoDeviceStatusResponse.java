package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.roam.dto.DeviceStatusInformation;

/**
 * The reader's status (connection, battery) as the wrapper reports it; wraps the given status
 * object as is.
 */
public class IngenicoDeviceStatusResponse {
    private final DeviceStatusInformation deviceStatusInformation;

    public IngenicoDeviceStatusResponse(DeviceStatusInformation deviceStatusInformation) {
        this.deviceStatusInformation = deviceStatusInformation;
    }

    public DeviceStatusInformation getDeviceStatusInformation() {
        return deviceStatusInformation;
    }
}
