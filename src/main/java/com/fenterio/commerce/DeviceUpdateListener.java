package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * <p>
 *     A listener that will notify the listener if the device requires an update.
 * </p>
 */
@SupportedSince(Version = "5.5.0")
@SuppressWarnings("unused")
public interface DeviceUpdateListener {
    /**
     * <p>
     *     A listener that will notify the implementing class that the listener has
     *     determined that an update is required.
     * </p>
     */
    void onDeviceUpdateNeeded();

    /**
     * <p>
     *     A listener that will notify the implementing class that an update has
     *     started.
     * </p>
     */
    void onDeviceUpdateStarted();

    /**
     * <p>
     *     A listener that will notify the implementing class that an update has
     *     completed.
     * </p>
     */
    void onDeviceUpdateCompleted();
}
