package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCommerceStringInterface;
import com.fenterio.commerce.ECLPersistentSettingsInterface;
import com.fenterio.commerce.ECLTerminalConfiguration;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginConnectionListener;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginOperationListener;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import nornelin.content.Context;

/**
 * Entry point of a plug-in. The optional parts default to null, so callers must check the result
 * before using it.
 */
public interface CardReaderPluginInterface {

    /**
     * Gets the interface to propagate commands from the app to the card reader plugin.
     * @return the interface to card reader plugin manager interface
     */
    CardReaderManagerInterface getCardReaderManagerInterface();

    /**
     * Gets the device provider type
     * @return the device provider type
     */
    ECLDeviceProviderType getDeviceProviderType();

    /**
     * Gets the on demand interface
     * @return the on demand interface
     */
    CardReaderPluginOnDemandInterface getOnDemandInterface();

    /**
     * The default null means this plug-in offers no TCP/IP server operations.
     */
    default CardReaderPluginTcpIpServerInterface getTcpIpServerInterface() {
        return null;
    }

    /**
     * Still returns null by default even after setTerminalConfiguration, because the default
     * setter keeps nothing.
     */
    default ECLTerminalConfiguration getTerminalConfiguration() {
        return null;
    }

    /**
     * Get the transaction interface if the plug-in supports performing transactions.
     * @return the transaction interface
     */
    CardReaderPluginTransactionInterface getTransactionInterface();

    /**
     * The default ignores the strings holder.
     */
    default void setCommerceStringInterface(ECLCommerceStringInterface commerceStringHolder) {}

    /**
     * Called to initialize the plugin.
     * @param context the context of the application which is used to create the plugin
     */
    void initialize(Context context, boolean eclCommerceStringsSet);

    /**
     * Allows setting the connection listener to obtain connect status change events.
     * @param connectionListener the listener.
     */
    void setConnectionListener(CardReaderPluginConnectionListener connectionListener);

    /**
     * Allows setting the operation listener to obtain card reader operation related events.
     * @param operationListener the listener.
     */
    void setOperationListener(CardReaderPluginOperationListener operationListener);

    /**
     * The default discards the settings; override to keep them.
     */
    default void setPersistentSettings(ECLPersistentSettingsInterface persistentSettingsInterface) {
    }

    default void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
    }
}
