/*
 * Adapts a card reader plugin to the device provider contract by passing searches, reader
 * creation, terminal configuration and persistent settings through to the plugin. A search posts
 * work to the dispatcher and maps the enabled connection types to plugin connection methods. It
 * records every reader id the plugin reports in foundReaderIds while forwarding that id to the
 * listener. createCardReader only builds a reader for an id recorded by the most recent search, so
 * provide must follow a findDevice that reported the id.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderConfigurationProvider;
import com.fenterio.commerce.cardreader.CardReaderConnectionMethod;
import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginSearchListener;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PluginCardReaderProvider extends DeviceProviderDefaultImpl
{

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginCardReaderProvider.class);
    private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger(LOGGER, PluginCardReaderProvider.class.getName());

    private final ECLDispatcher dispatcher;
    private final Context context;
    private final boolean debugEnabled;
    private final CardReaderPluginInterface cardReaderPlugin;
    private final CardReaderConfigurationProvider configurationProvider;
    ECLDeviceProviderType providerType;
    private CardReader cardReader;
    /**
     * Holds reader ids reported since the last findDevice call. The set is cleared when each
     * search starts, and createCardReader checks against it.
     */
    Set<String> foundReaderIds = new HashSet<>();

    /**
     * Throws NullPointerException unless the plugin and its manager, transaction and on-demand
     * interfaces are all present, and these checks run before any field is set. Constructing the
     * provider also initializes the plugin with the context and debug flag.
     */
    PluginCardReaderProvider(ECLDispatcher dispatcher, Context context, boolean debugEnabled, CardReaderPluginInterface cardReaderPlugin, CardReaderConfigurationProvider configurationProvider)
    {
        Objects.requireNonNull(cardReaderPlugin);
        Objects.requireNonNull(cardReaderPlugin.getCardReaderManagerInterface());
        Objects.requireNonNull(cardReaderPlugin.getTransactionInterface());
        Objects.requireNonNull(cardReaderPlugin.getOnDemandInterface());

        this.dispatcher = dispatcher;
        this.context = context;
        this.debugEnabled = debugEnabled;
        this.cardReaderPlugin = cardReaderPlugin;
        this.configurationProvider = configurationProvider;
        this.providerType = cardReaderPlugin.getDeviceProviderType();
        cardReaderPlugin.initialize(context, debugEnabled);
    }

    @Override
    public String toString()
    {
        return getClass().getName() + "(" + providerType + ")@" + hashCode();
    }

    /**
     * Always null, so getDefaultDevice also yields null.
     */
    public ECLCardReaderInterface getDefaultCardReader()
    {
        return null;
    }

    @Override
    public ECLDeviceInterface getDefaultDevice() {
        return getDefaultCardReader();
    }

    @Override
    public void findDevice(final DeviceProviderSearchingListener listener, EnumSet deviceTypes, ECLConnectionCriteria connectionCriteria, boolean timedOutsDisabled, int timeout)
    {
        // Cleared synchronously, before the search is posted, so ids from an earlier search stop
        // satisfying createCardReader as soon as a new search starts.
        foundReaderIds.clear();
        final DeviceProviderSearchingListener listener2 = listener;
        dispatcher.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // Connection types with no plugin counterpart reach default and are ignored. If
                // none of them map, the plugin receives an empty set.
                final EnumSet<CardReaderConnectionMethod> connectOptions = EnumSet.noneOf(CardReaderConnectionMethod.class);

                for (ECLConnectionType connectionType : connectionCriteria.getEnabledConnectionTypes())
                {
                    switch (connectionType)
                    {
                        case AUDIO:
                            connectOptions.add(CardReaderConnectionMethod.AUDIO);
                            break;
                        case USB:
                            connectOptions.add(CardReaderConnectionMethod.USB);
                            break;
                        case BT:
                            connectOptions.add(CardReaderConnectionMethod.BLUETOOTH);
                            break;
                        case IP:
                            connectOptions.add(CardReaderConnectionMethod.INET);
                            break;
                        case PERIPHERAL:
                            connectOptions.add(CardReaderConnectionMethod.PERIPHERAL);
                            break;
                        default:
                            break;
                    }
                }

                // Each found id is recorded before the listener hears of it, so a listener that
                // calls provide from deviceProviderSearchFound already finds the id present. The
                // plugin's done callback is forwarded as this provider's search completion.
                cardReaderPlugin.getCardReaderManagerInterface().findDevices(connectOptions, new CardReaderPluginSearchListener()
                {
                    @Override
                    public void cardReaderFound(String readerId, CardReaderConnectionMethod connectionMethod)
                    {
                        foundReaderIds.add(readerId);
                        listener2.deviceProviderSearchFound(PluginCardReaderProvider.this, readerId, connectionMethod.getConnectionType(), ECLDeviceType.CARD_READER);
                    }

                    @Override
                    public void cardReaderSearchDone()
                    {
                        listener2.deviceProviderSearchDone(PluginCardReaderProvider.this);
                    }
                });
            }
        });
    }

    @Override
    public void findPairableDevice(final DeviceProviderSearchingListener listener, int timeout)
    {
        // No search takes place here. It only posts a completion, so callers get a finished search
        // with no devices.
        dispatcher.postRunnable(new Runnable()
        {
            @Override
            public void run() {
                listener.deviceProviderSearchDone(PluginCardReaderProvider.this);
            }
        });
    }

    @Override
    public void stopFindingDevice()
    {
        cardReaderPlugin.getCardReaderManagerInterface().stopFindingDevices();
    }

    @Override
    public ECLDeviceInterface provide(String readerId, EnumSet connectionTypes) {
        return createCardReader(readerId, connectionTypes);
    }

    public ECLCardReaderInterface createCardReader(String readerId, EnumSet<ECLConnectionType> connectionTypes)
    {
        // Both conditions must hold: the requested connection types must share at least one member
        // with the provider type's supported types, and the id must come from the latest search.
        // For example, asking for USB when only BT is supported returns null, even for a found id.
        if (!Collections.disjoint(connectionTypes, providerType.getSupportedConnectionTypes()) && foundReaderIds.contains(readerId))
        {
            // Each successful call builds a new plugin-backed reader and replaces the stored
            // cardReader.
            cardReader = new CardReader(dispatcher, new PluginCardReader(dispatcher, cardReaderPlugin, readerId, configurationProvider));
            return cardReader;
        }
        return null;
    }

    @Override
    public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration)
    {
        // send terminal config to the card reader plugin
        cardReaderPlugin.setTerminalConfiguration(terminalConfiguration);
    }

    @Override
    public void applicationMovingToForeground()
    {

    }

    @Override
    public void applicationMovingToBackground()
    {

    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        return null;
    }

    @Override
    public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes()
    {
        return EnumSet.of(providerType);
    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings)
    {
        cardReaderPlugin.setPersistentSettings(persistentSettings);
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener)
    {
    }
}
