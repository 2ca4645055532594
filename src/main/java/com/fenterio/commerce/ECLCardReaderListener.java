package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * The interface has no default methods, so an implementer must supply every callback. Callbacks
 * come in groups. For connect, cardReaderConnectedAndWillInitialize is followed by
 * cardReaderInitialized or cardReaderConnectionOrInitializationError. For reset,
 * cardReaderWillReset is followed by cardReaderDidReset or cardReaderResetError. For reboot,
 * cardReaderWillReboot can be followed by cardReaderRebootError. For update,
 * cardReaderUpdateProgress reports 0 to 100 and ends in cardReaderUpdateSucceeded or
 * cardReaderUpdateError. A keystore update request is answered with
 * connectWithUpdatedKeystoreInfo.
 */
@SupportedSince(Version = "3.0.0")
/** A listener registered to receive updates for connection events on an ECLCardReader. */
public interface ECLCardReaderListener {

    /**
     * The Card Reader was reset via the reset command.
     */
    public void cardReaderDidReset(ECLCardReaderInterface reader);

    /**
     * The Card Reader was disconnected from the terminal.
     */
    public void cardReaderDisconnected(ECLCardReaderInterface reader,
                                       boolean expected,
                                       ECLDeviceConnectionChangeReason reason);

    /**
     * A connection attempt to the Card Reader has failed. See the description
     * of the ECCError object for more information.
     */
    public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface reader, ECCError error);

    /** A request to connect to the Card Reader has been received, and the
     * initialization call will be taken next.
     */
    public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface reader);

    /**
     * The Card Reader has connected and initialized successfully.
     * @param reader the object that sent the event
     * @param connectionChange the cause of the device connection change
     */
    public void cardReaderInitialized(ECLCardReaderInterface reader,
                                      ECLDeviceConnectionChangeReason connectionChange);

    /**
     * This callback indicates the Card Reader requires a keystore info update.
     * The update can be done with
     * {@link ECLCardReaderInterface#connectWithUpdatedKeystoreInfo(java.util.Map)}.
     *
     * @param reader The Card Reader that sent the event.
     */
    public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface reader);

    /**
     * The Card Reader is rebooting.
     */
    public void cardReaderWillReboot(ECLCardReaderInterface reader);

    /** The reboot command failed. */
    public void cardReaderRebootError(ECLCardReaderInterface reader, ECCError error);

    /**
     * Indicates that the Card Reader device should reboot manually.
     *
     * @param reader The Card Reader to be rebooted.
     * @param reboot When set to true, the card reader should be rebooted.
     */
    public void cardReaderShouldManuallyReboot(ECLCardReaderInterface reader, boolean reboot);

    /**
     * This method indicates that the device is ready for reconnection.
     */
    public void cardReaderReconnect(ECLCardReaderInterface reader);

    /**
     * Will be called when the card reader is about to begin configuration
     * after connect and initialize.
     */
    public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface reader);

    /**
     * Will be called to update the UI display when card reader update is
     * in progress.
     * @param operation Operation in progress with the device.
     */
    public void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress operation);

    /**
     * This method is used to update the UI display during card reader update operation.
     *
     * @param reader The object that sent the event
     * @param percentage Percentage value from range 0 - 100 that describes update operation progress.
     * @param operation The operation that was performed in order to update the card reader.
     */
    @SupportedSince(Version = "6.3.0")
    public void cardReaderUpdateProgress(ECLCardReaderInterface reader, int percentage, ECLCardReaderUpdateOperation operation);

    /**
     * The update operation started on a card reader has completed successfully.
     * @param reader The object that sent the event
     */
    public void cardReaderUpdateSucceeded(ECLCardReaderInterface reader);

    /**
     * The update operation started on a card reader has completed unsuccessfully.
     * @param reader The object that sent the event
     */
    public void cardReaderUpdateError(ECLCardReaderInterface reader, ECCError error);

    /**
     * The Card Reader is resetting via the reset command.
     */
    public void cardReaderWillReset(ECLCardReaderInterface reader);

    /** The reset command failed. */
    public void cardReaderResetError(ECLCardReaderInterface reader, ECCError error);

}
