package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.DeviceUpdateListener;
import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCardReaderDailyRebootNotificationListener;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLCommerceException;
import com.fenterio.commerce.ECLDeviceLedPairingListener;
import com.fenterio.commerce.ECLDevicePairingListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginSearchListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginUpdateListener;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

import nornelin.content.Activity;

import java.util.EnumSet;
import java.util.Map;

/**
 * Represents the various services provided to the SDK clients by the card reader plugin.
 */
public interface CardReaderManagerInterface {

    /**
     * Update the EMV keys in the card reader.
     * @param cardReaderPublicKeysUpdateRequest the keys to be loaded
     * @param cardReaderPluginUpdateListener listener to be informed about the progress
     */
    default void updateEmvKeys(
            final CardReaderPublicKeysUpdateRequest cardReaderPublicKeysUpdateRequest,
            final CardReaderPluginUpdateListener cardReaderPluginUpdateListener) {
        // Plug-ins without EMV key loading inherit this. The listener gets an
        // ECLOperationNotSupported failure at once, on the calling thread. A null listener throws
        // NullPointerException.
        cardReaderPluginUpdateListener.onCardReaderUpdateFailure(
                new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotSupported));
    }

    /**
     * Initiate finding pairable devices.
     *
     * @param connectionMethods flags indicating which connection methods to include in the search.
     * @param listener listener to be informed about the devices found
     */
    default void findPairableDevices(EnumSet<CardReaderConnectionMethod> connectionMethods, CardReaderPluginSearchListener listener) {
        // The default finds no devices. The listener is told at once, on the calling thread, that
        // the search is done, with no other callback.
        listener.cardReaderSearchDone();
    }

    /**
     * Initiate pairing the device identified by {@code id}. See
     * {@link ECLDevicePairingListener}.
     *
     * @param id device implementation dependent identifier of the device to be paired.
     */
    default void pair(String id, ECLDevicePairingListener listener) {
        // The default refuses pairing with ECLDevicePairingNotSupported and passes null as the
        // first argument.
        listener.deviceOperationError(null, new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
    }

    /**
     * Connect to device using the connection method and the connection data specified in the {@code id}.
     *
     * @param id newline separated key-value pairs in the following format:
     *              connectionMethod=CONECTION_METHOD_ENUM
     *              paramName1=paramValue1
     *              paramName2=paramValue2
     *              .............
     *              paramNameN=paramValueN
     *
     */
    void connect(final String id);

    /**
     * Sets the bridge maintenance system interface.
     */
    default void setBridgeMaintenanceSystem(BmsInterface bridgeMaintenanceSystem) {}

    /**
     * Disconnect from previously opened connection to the card reader device.
     */
    void disconnect();

    void enableQuickChip(boolean enable);

    /**
     * Initiate discovery of the card reader devices
     */
    void findDevices(final EnumSet<CardReaderConnectionMethod> connectionMethods, CardReaderPluginSearchListener cardReaderPluginSearchListener);

    /**
     * Gets the information about the card reader.
     *
     * @param flags information retrieval flags
     * @return information about the card reader
     */
    ECLCardReaderAttributes getCardReaderInformation(EnumSet<CardReaderInformationRetrievalFlag> flags);

    /**
     * Gets the current opened connection method.
     *
     * @return the current opened connection method or null if none is opened.
     */
    CardReaderConnectionMethod getCurrentConnectionMethod();

    /**
     * Checks whether the card reader is connected.
     *
     * @return {@code true} if connected, {@code false} otherwise
     */
    boolean isConnected();

    /**
     * {@code true} if connection to the card reader is secured, {@code false} otherwise
     */
    boolean isConnectionSecured();

    /**
     * Checks whether the card reader is up to date.
     */
    boolean isUpToDate() throws ECLCommerceException;

    /**
     * Allows setting the configuration.
     *
     * @param cardReaderPluginConfiguration card reader plugin configuration
     */
    default void setCardReaderConfiguration(CardReaderPluginConfiguration cardReaderPluginConfiguration) {
    }

    /**
     * Allows setting configuration items individually.
     */
    default void setConfigurationItem(String name, Integer value) {

    }

    /**
     * Stops finding devices
     */
    void stopFindingDevices();

    /**
     * Initiates the update of the card reader
     * @param cardReaderPluginUpdateListener listener to be informed about the progress
     */
    void update(CardReaderPluginUpdateListener cardReaderPluginUpdateListener);

    /**
     * Updates the connection parameters.
     * @param parameters map of parameters with string values
     */
    default void updateConnectionParameters(Map<ECLConnectionParameter, String> parameters)
    {}

    /**
     * Notifies {@link CardReaderManagerInterface} that current language is not needed anymore and the associated
     * resources can be released.
     */
    default void currentLanguageNotNeededAnymore() {}

    /**
     * Sets the listener to be notified about device updates.
     *
     * @param deviceUpdateListener the device update listener
     */
    default void setDeviceUpdateListener(DeviceUpdateListener deviceUpdateListener) {}

    /**
     * Sets the activity used for pin entry.
     *
     * @param pinEntryActivity the pin entry activity
     */
    default void setPinEntryActivity(Activity pinEntryActivity) {}

    /**
     * Sets the serial number of the card reader which is expected.
     *
     * @param serialNumber the expected serial number
     */
    default void setExpectedCardReaderSerialNumber(String serialNumber) {}

    /**
     * Called once the card reader is initialized.
     */
    default void cardReaderInitialized() {}

    /**
     * Sets whether this is a production environment.
     */
    default void setIsProduction(boolean isProduction) {}

    /**
     * Starts the scheduled notifications for an initialized card reader.
     */
    default void startScheduledNotificationsForInitializedCardReader() {}

    /**
     * Unlike the setters around it, this has no default, so every implementation must accept the
     * daily reboot listener.
     */
    void setDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener dailyRebootNotificationListener);

    /**
     * The default returns null, so callers must handle a null result.
     */
    default ECLLanguageInformation resetCurrentLanguage() {
        return null;
    }

    /**
     * The default ignores the argument and returns null, not the language that was passed in.
     */
    default ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation eclLanguageInformation) {
        return null;
    }

    /**
     * The default drops the listener, so LED pairing callbacks never arrive unless this is
     * overridden.
     */
    default void setLedPairingListener(ECLDeviceLedPairingListener eclDeviceLedPairingListener) {}

    /**
     * Flags available for the retrieval of the card reader information.
     */
    enum CardReaderInformationRetrievalFlag {
        /**
         * Try to reconnect to the card reader if not connected, for example, for retrieving of the serial number.
         */
        RECONNECT_IF_NEEDED,

        /**
         * Returns only version info.
         */
        VERSION_INFO_ONLY
    }
}
