package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.List;

/**
 * An interface that provides callbacks for device status events.
 */
@SupportedSince(Version = "3.0.0")
public interface ECLDeviceStatusListener {

    /**
     * This method is called when the connection state of a device changes.
     * Callback that provides updated information on the connection state of a Device.
     *
     * @param device          The current device instance containing the operation
     * @param connectionState The state of the device's (last known) connection.
     */
    void deviceConnectionStateChanged(ECLDeviceInterface device, ECLDeviceConnectionState connectionState);

    /**
     * This method is called when the power state of a device changes.
     * Callback that provides updated information on the power state of a Device.
     *
     * @param device     The current device instance containing the operation
     * @param powerState The power state of a device where the battery charge level and charging indicator is reported
     */
    void devicePowerStateChanged(ECLDeviceInterface device, ECLDevicePowerState powerState);

    /**
     * Callback indicating the operation to refresh statuses has successfully completed.
     */
    void refreshStatusDidComplete();

    /**
     * Callback indicating an attempt to refresh statuses was not successful.
     * An ECCError will provide details for the errors encountered.
     *
     * @param device The current device instance containing the operation
     * @param errors A list of errors encountered by the operation.
     */
    void refreshStatusDidFail(ECLDeviceInterface device, List<ECCError> errors);
}
