/*
 * Logs device connection, power and status-refresh events from the SDK without acting on them. The
 * class is open so subclasses can add behaviour on top of the logging.
 */
package com.alrolio.post.fenterio.sdk.discovery.listener

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLCardReaderInterface
import com.fenterio.commerce.ECLDeviceConnectionState
import com.fenterio.commerce.ECLDeviceInterface
import com.fenterio.commerce.ECLDevicePowerState
import com.fenterio.commerce.ECLDeviceStatusListener
import timber.log.Timber

open class DeviceStatusListener : ECLDeviceStatusListener {

    override fun deviceConnectionStateChanged(device: ECLDeviceInterface, deviceConnectionState: ECLDeviceConnectionState) {
        Timber.d("[cr][connect][fenterio] Device connection state changed: $device, state: $deviceConnectionState")
    }

    override fun devicePowerStateChanged(device: ECLDeviceInterface, devicePowerState: ECLDevicePowerState) {
        // Requires the device to be a card reader. The cast smart-casts device so its name can be
        // read below, and a device of any other type makes the cast throw before anything is
        // logged.
        device as ECLCardReaderInterface

        Timber.d("[cr][connect][fenterio] Device power state changed: ${device.name}, power state: $devicePowerState")

        Timber.d("[cr][connect][fenterio] Battery level: ${devicePowerState.batteryChargeLevel.chargeLevel}")
        Timber.d("[cr][connect][fenterio] Is charging: ${devicePowerState.batteryChargingState}")
    }

    /**
     * Both arguments are nullable and are only interpolated into the log message, so a missing
     * value prints as null.
     */
    override fun refreshStatusDidFail(device: ECLDeviceInterface?, errors: MutableList<ECCError>?) {
        Timber.d("[cr][connect][fenterio] Refresh status did fail: $device, errors: $errors")
    }

    override fun refreshStatusDidComplete() {
        Timber.d("[cr][connect][fenterio] Refresh status did complete")
    }
}
