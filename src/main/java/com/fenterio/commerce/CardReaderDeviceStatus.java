package com.fenterio.commerce;

/**
 * The status a card reader reports when asked: its connection state and its battery (charge level
 * reading, charge level state, charging state).
 */
class CardReaderDeviceStatus {
    private final ECLDeviceConnectionState connectionState;
    private final Long batteryLevel;
    private final ECLDeviceBatteryChargeLevelState batteryChargeLevelState;
    private final ECLDeviceBatteryChargingState batteryChargingState;

    CardReaderDeviceStatus(ECLDeviceConnectionState connectionState, Long batteryLevel,
                           ECLDeviceBatteryChargeLevelState batteryChargeLevelState,
                           ECLDeviceBatteryChargingState batteryChargingState) {
        this.connectionState = connectionState;
        this.batteryLevel = batteryLevel;
        this.batteryChargeLevelState = batteryChargeLevelState;
        this.batteryChargingState = batteryChargingState;
    }

    ECLDeviceConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * @return the charge level reading, or null when the reader gave none
     */
    Long getBatteryLevel() {
        return batteryLevel;
    }

    ECLDeviceBatteryChargeLevelState getBatteryChargeLevelState() {
        return batteryChargeLevelState;
    }

    ECLDeviceBatteryChargingState getBatteryChargingState() {
        return batteryChargingState;
    }
}
