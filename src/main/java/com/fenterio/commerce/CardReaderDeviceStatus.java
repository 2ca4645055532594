package com.fenterio.commerce;

/**
 * Status a reader reports on request: its connection state, the battery charge level (a number,
 * null when unknown) with its level state, and the charging state.
 */
class CardReaderDeviceStatus {
    private final ECLDeviceConnectionState connectionState;
    private final Long batteryLevel;
    private final ECLDeviceBatteryChargeLevelState batteryChargeLevelState;
    private final ECLDeviceBatteryChargingState batteryChargingState;

    CardReaderDeviceStatus(ECLDeviceConnectionState connectionState, Long batteryLevel,
            ECLDeviceBatteryChargeLevelState batteryChargeLevelState, ECLDeviceBatteryChargingState batteryChargingState) {
        this.connectionState = connectionState;
        this.batteryLevel = batteryLevel;
        this.batteryChargeLevelState = batteryChargeLevelState;
        this.batteryChargingState = batteryChargingState;
    }

    ECLDeviceConnectionState getConnectionState() {
        return connectionState;
    }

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
