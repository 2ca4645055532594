/*
 * Relays the results of a device-status refresh for one card reader to the machine's dispatchers.
 * Progress goes to cardReaderListenerDispatcher, while connection state, battery state, failure
 * and completion go to deviceStatusListenerDispatcher. Every forwarding callback holds the
 * machine's stateLock. started, completed, alreadyThere and inProgress do nothing, so the end of a
 * refresh is signalled only through providedDeviceStatus or failed.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class DeviceStatusRefreshStateListener extends CardReaderStateMachine.DeviceStatusStateListener {
    final CardReaderStateMachine machine;
    final CardReader cardReader;

    DeviceStatusRefreshStateListener(CardReaderStateMachine machine, CardReader cardReader) {
        this.machine = machine;
        this.cardReader = cardReader;
    }

    @Override
    public void started() {
    }

    @Override
    public void completed() {
    }

    @Override
    public void progress(ECLTransactionProgress progress) {
        synchronized (this.machine.stateLock) {
            this.machine.cardReaderListenerDispatcher.cardReaderProgress(this.cardReader, progress);
        }
    }

    @Override
    public void alreadyThere() {
    }

    @Override
    public void failed(ECCError error) {
        synchronized (this.machine.stateLock) {
            // The dispatcher takes a list of errors, so the single failure is wrapped in a
            // one-element list.
            List<ECCError> eccErrorList = new ArrayList<>();
            eccErrorList.add(error);
            this.machine.deviceStatusListenerDispatcher.refreshStatusDidFail(this.cardReader, eccErrorList);
        }
    }

    @Override
    public void providedDeviceStatus(CardReaderDeviceStatus cardReaderDeviceStatus) {
        synchronized (this.machine.stateLock) {
            // Only CONNECTED, DISCONNECTED and CONNECTING are reported; any other connection state
            // sends no connection event, but the battery and completion steps below still run.
            if (cardReaderDeviceStatus.getConnectionState() == ECLDeviceConnectionState.CONNECTED) {
                this.machine.deviceStatusListenerDispatcher.deviceConnectionStateChanged(this.cardReader, ECLDeviceConnectionState.CONNECTED);
            } else if (cardReaderDeviceStatus.getConnectionState() == ECLDeviceConnectionState.DISCONNECTED) {
                this.machine.deviceStatusListenerDispatcher.deviceConnectionStateChanged(this.cardReader, ECLDeviceConnectionState.DISCONNECTED);
            } else if (cardReaderDeviceStatus.getConnectionState() == ECLDeviceConnectionState.CONNECTING) {
                this.machine.deviceStatusListenerDispatcher.deviceConnectionStateChanged(this.cardReader, ECLDeviceConnectionState.CONNECTING);
            }
            // Battery data is sent only when the charge level is set; the power state is then
            // built from the level, the mapped charge-level state and the mapped charging state.
            if (cardReaderDeviceStatus.getBatteryChargeLevelState() != ECLDeviceBatteryChargeLevelState.UNSET) {
                ECLDeviceBatteryChargingState chargingState = ECLDeviceBatteryChargingState.UNSET;
                ECLDeviceBatteryChargeLevelState chargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;
                // A charging state that matches no case below keeps the UNSET default.
                switch (cardReaderDeviceStatus.getBatteryChargingState()) {
                    case CHARGING:
                        chargingState = ECLDeviceBatteryChargingState.CHARGING;
                        break;
                    case DISCHARGING:
                        chargingState = ECLDeviceBatteryChargingState.DISCHARGING;
                        break;
                    case CHARGING_USB:
                        chargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
                        break;
                    case CHARGING_AC:
                        chargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
                        break;
                    case UNKNOWN:
                        chargingState = ECLDeviceBatteryChargingState.UNKNOWN;
                        break;
                }
                // The getter already returns ECLDeviceBatteryChargeLevelState, so this switch
                // copies the listed values unchanged and turns any unlisted value into UNSET.
                switch (cardReaderDeviceStatus.getBatteryChargeLevelState()) {
                    case UNKNOWN:
                        chargeLevelState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                        break;
                    case CRITICAL:
                        chargeLevelState = ECLDeviceBatteryChargeLevelState.CRITICAL;
                        break;
                    case LOW:
                        chargeLevelState = ECLDeviceBatteryChargeLevelState.LOW;
                        break;
                    case GOOD:
                        chargeLevelState = ECLDeviceBatteryChargeLevelState.GOOD;
                        break;
                    case FULL:
                        chargeLevelState = ECLDeviceBatteryChargeLevelState.FULL;
                        break;
                }
                // The numeric battery level is passed through unchanged. For example, a status of
                // level 80 with GOOD and CHARGING_USB yields a power state holding 80, GOOD and
                // CHARGING_USB.
                this.machine.deviceStatusListenerDispatcher.devicePowerStateChanged(this.cardReader, new ECLDevicePowerState(new ECLDeviceBatteryChargeLevel(cardReaderDeviceStatus.getBatteryLevel(), chargeLevelState), chargingState));
            }
            // Completion is signalled on every status delivery, even one with no recognised
            // connection state and no battery data.
            this.machine.deviceStatusListenerDispatcher.refreshStatusDidComplete();
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void cardReaderConnected() {
        // A connect event during a refresh is reported as CONNECTED at once, without waiting for a
        // full status.
        synchronized (this.machine.stateLock) {
            this.machine.deviceStatusListenerDispatcher.deviceConnectionStateChanged(this.cardReader, ECLDeviceConnectionState.CONNECTED);
        }
    }
}
