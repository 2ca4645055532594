package com.fenterio.terminal.ingenico;

/**
 * Told before the reader performs its daily reboot, and when the wrapper is about to reconnect it
 * afterwards.
 */
public interface IngenicoRbaWrapperDailyRebootNotificationListener {
    void onCardReaderWillPerformDailyReboot(long rebootTimeMilliseconds);

    void onCardReaderWillReconnect();
}
