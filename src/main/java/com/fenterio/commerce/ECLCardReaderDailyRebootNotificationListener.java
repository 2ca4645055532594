package com.fenterio.commerce;

/**
 * Told when the card reader is about to perform its daily reboot, and when it reconnects after it.
 */
public interface ECLCardReaderDailyRebootNotificationListener
{
    void cardReaderWillPerformDailyReboot(long millisUntilReboot);

    void cardReaderWillReconnect();
}
