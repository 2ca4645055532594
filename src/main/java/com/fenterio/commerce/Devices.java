/*
 * Keeps the set of registered device providers and the one selected device, and runs device
 * searches across those providers. Selecting a device releases the previous one and moves every
 * registered status listener over to the new one. A search hands each matching provider a filter
 * bound to the current search id, merges found names case-insensitively, and ends when the last
 * provider reports done or when the delayed timeout task stops the providers still running. The
 * same provider set also receives TCP server start and stop calls, client socket operations and
 * lifecycle notifications. Search state is read and written under the instance lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the registered payment device providers and the currently selected device, and coordinates device
 * searches across those providers.
 */
class Devices<DeviceType extends ECLDeviceInterface> implements DeviceProviderSearchingListener<DeviceProvider<DeviceType>>,
        ECLDevicesInterface<DeviceType> {

    /**
     * The SLF4J logger is wrapped into the CommerceLogger below, and that wrapper does all of this
     * class's logging.
     */
    private static final Logger slf4jLogger = LoggerFactory.getLogger(Devices.class);
    protected static final CommerceLogger logger = CommerceLogger.getLogger(slf4jLogger, Devices.class.getName());

    /**
     * Used only to build the FindDevicesListenerAdapter that delivers search callbacks; the
     * delayed dispatcher below runs the search timeout task.
     */
    private final ECLDispatcher mainDispatcher;
    private final ECLDispatcher delayedDispatcher;

    /**
     * A set of all device provider implementations.
     */
    private HashSet<DeviceProvider<DeviceType>> providers;
    /**
     * Providers still running the current search; each is removed as it reports done, and an empty
     * set ends the search. Read and changed under the instance lock.
     */
    private HashSet<DeviceProvider<DeviceType>> searchingProviders = new HashSet<>();
    /**
     * Listeners that follow whichever device is selected; setSelectedDevice detaches them from the
     * old device and attaches them to the new one.
     */
    private List<ECLDeviceStatusListener> statusListeners;

    /**
     * Incremented when a search starts and again when one is stopped, so each search, and each
     * stop, gets a new id for the filters created in findDevices.
     */
    private int searchId = 0;
    /**
     * Non-null while a search is running; findDevices refuses a new search until it is cleared by
     * stopFindingDevices or by the last provider reporting done.
     */
    private ECLFindDevicesListener searchListener;
    /**
     * Built once in the constructor and kept for the object's lifetime; setSelectedDevice attaches
     * each newly selected device to it.
     */
    private CardReaderConnectionListener selectionNotifier;
    /**
     * Kept so that cancelSearchTimeout can withdraw the pending task from the delayed dispatcher.
     */
    private Runnable searchTimeoutTask;
    private boolean hostedMode;
    /**
     * Null until setCardReaderSerialNumberListener is called, which also passes it on to the
     * selection notifier.
     */
    private ECLCardReaderSerialNumberListener cardReaderSerialNumberListener;

    /**
     * The current active device, i.e. card reader.
     */
    private DeviceType selectedDevice;

    /**
     * A list of device found by the search operation.
     */
    private List<ECLFindDevicesSearchResult> searchResults;

    /**
     * The connection types set during the search operation.
     */
    private EnumSet<ECLDeviceConnectionType> searchConnectionTypes;

    /**
     * The connection criteria at the time of the search operation.
     */
    private ECLConnectionCriteria connectionCriteria;

    /**
     * The connection criteria in effect when a device was last selected.
     */
    private ECLConnectionCriteria lastConnectionCriteria;

    /**
     * Both collections must exist before setUpSelectionNotifier runs, because the notifier can
     * call back into setSelectedDevice, which walks statusListeners.
     */
    public Devices(ECLDispatcher mainDispatcher, ECLDispatcher delayedDispatcher) {
        this.mainDispatcher = mainDispatcher;
        this.delayedDispatcher = delayedDispatcher;
        providers = new HashSet<>();
        statusListeners = new ArrayList<>();
        setUpSelectionNotifier();
    }

    /**
     * Routes reader events back into this object: an unavailable reader clears the selection, and
     * a connected reader becomes the selected device.
     */
    private void setUpSelectionNotifier() {
        final Devices self = this;
        selectionNotifier = new CardReaderConnectionListener() {
            @Override
            public void onReaderUnavailable() {
                if (self != null) {
                    self.setSelectedDevice(null);
                }
            }

            @Override
            public void onReaderConnected(ECLDeviceInterface deviceInterface) {
                if (self != null) {
                    self.setSelectedDevice(deviceInterface);
                }
            }
        };
        // Called from the constructor, when the serial number listener field is still null; a
        // later setCardReaderSerialNumberListener call replaces it.
        selectionNotifier.setSerialNumberListener(this.cardReaderSerialNumberListener);

    }

    /**
     * Read only when a CardReader is selected, where it is passed to setProduction; changing it
     * does not touch a reader that is already selected.
     */
    void setHostedMode(boolean hostedMode) {
        this.hostedMode = hostedMode;
    }

    private boolean isHostedMode() {
        return this.hostedMode;
    }

    /**
     * Register a device provider with this class.
     *
     * @param provider The provider to register.
     */
    public void addProvider(DeviceProvider<DeviceType> provider) {
        // Backed by a HashSet, so registering an equal provider twice has no effect. Iteration
        // order is not defined, so when several providers could answer, which one is asked first
        // is not fixed.
        providers.add(provider);
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect later searches and
     * selections.
     */
    Set<DeviceProvider<DeviceType>> getProviders() {
        return providers;
    }

    @Override
    public boolean hasDevice() {
        return selectedDevice != null;
    }

    /**
     * Compares the configuration's current criteria with the criteria saved when a device was last
     * selected by selectDevice.
     */
    public boolean isSameConnectionCriteria() {
        return ECLConnectionConfiguration.getInstance().isSameCriteria(lastConnectionCriteria);
    }

    /**
     * Select the default device, if available.
     */
    public void establishDefaultDevice() {
        // Does nothing if a device is already selected; otherwise the first provider in set order
        // that returns a non-null default device wins.
        if (getSelectedDevice() == null) {
            for (DeviceProvider<DeviceType> provider : providers) {
                DeviceType defaultDevice = provider.getDefaultDevice();
                if (defaultDevice != null) {
                    setSelectedDevice(defaultDevice);
                    return;
                }
            }
        }
    }

    @Override
    public DeviceType getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Devices are compared by reference, so selecting the current instance again is a no-op. The
     * old device is released and its status listeners removed before the notifier and the field
     * move to the new one.
     */
    protected void setSelectedDevice(DeviceType newDevice) {
        if (newDevice != selectedDevice) {
            if (selectedDevice != null) {
                // unregister status listeners from current device
                selectedDevice.deviceWillBeReleased();
                for (ECLDeviceStatusListener listener : statusListeners) {
                    selectedDevice.removeStatusListener(listener);
                }
            }

            // Also called with null, so the notifier is detached when the selection is cleared.
            this.selectionNotifier.attachCardReader(newDevice);
            selectedDevice = newDevice;
            // resetCurrentLanguage runs on its own thread, so this method returns without waiting
            // for it. setProduction runs at once.
            if(selectedDevice instanceof CardReader){
                final CardReader cardReader = (CardReader) selectedDevice;
                new Thread(() -> {
                    cardReader.resetCurrentLanguage();
                }).start();
                cardReader.setProduction(isHostedMode());
            }
            // A null selection has no device to register listeners with; they stay in
            // statusListeners and are attached on the next selection.
            if (selectedDevice == null) {
                logger.trace("setSelectedDevice to null");
            } else {
                // register status listeners with new device
                for (ECLDeviceStatusListener listener : statusListeners) {
                    selectedDevice.addStatusListener(listener);
                }
            }
        }
    }


    /**
     * Converts the public connection types to provider types: WIRELESS adds BT, and WIRED adds
     * USB, IP and AUDIO. For example, {WIRED} becomes {USB, IP, AUDIO}, and an empty set is passed
     * on unchanged as an empty set.
     */
    @Override
    public DeviceType setDeviceToUse(String newDeviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
        EnumSet<ECLConnectionType> providerConnectionTypes = EnumSet.noneOf(ECLConnectionType.class);
        if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
            providerConnectionTypes.add(ECLConnectionType.BT);
        }
        if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
            providerConnectionTypes.addAll(EnumSet.of(ECLConnectionType.USB,ECLConnectionType.IP,ECLConnectionType.AUDIO
            ));
        }
        return selectDevice(newDeviceName, providerConnectionTypes);
    }

    @Override
    public DeviceType selectDevice(String newDeviceName, EnumSet<ECLConnectionType> providerConnectionTypes) {
        // A null or empty name falls through to clearing the selection at the end of the method.
        if (newDeviceName != null && !newDeviceName.isEmpty()) {
            logger.trace("setDeviceToUse: {}", newDeviceName);
            // If the selected device already has this name, no provider is asked. The criteria
            // stored by the last search or server start are still recorded as the last-selected
            // criteria.
            if (selectedDevice != null && selectedDevice.isNameEqual(newDeviceName)) {
                logger.warn("same device found, returning cached instance");
                lastConnectionCriteria = connectionCriteria;
                return selectedDevice;
            }
            // The first provider in set order that can supply the named device wins, and the
            // remaining providers are not asked.
            for (DeviceProvider<DeviceType> provider : providers) {
                DeviceType newDevice = provider.provide(newDeviceName, providerConnectionTypes);
                if (newDevice != null) {
                    logger.info("provider found, setting selected device to: {}", newDeviceName);
                    setSelectedDevice(newDevice);
                    lastConnectionCriteria = connectionCriteria;
                    return newDevice;
                }
            }
            logger.warn("no suitable provider found for device, setting selected device to null");
        } else {
            logger.warn("newDeviceName parameter was empty, setting selected device to null");
        }
        // Reached when the name is empty or no provider matched, so a failed selection also
        // releases any device that was selected.
        setSelectedDevice(null);
        return null;
    }

    @Override
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes,
                                int searchTimeout) {
        return findDevicesWithDisconnectOption(listener, connectionTypes, false, searchTimeout);
    }

    @Override
    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes, EnumSet<ECLDeviceProviderType> deviceProviderTypes,
                                int searchTimeout) {
        return findDevicesWithDisconnectOption(listener, connectionTypes, deviceProviderTypes, false, searchTimeout);
    }

    /**
     * Pairable searches pass null connection types; the five-argument findDevices fills in the
     * provider types enabled in the current configuration.
     */
    @Override
    public ECCError findPairableDevices(ECLDevicesSearchingListener listener, int searchTimeout) {
        return findDevices(listener, null, false, searchTimeout, true);
    }

    @Override
    public ECCError findPairableDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceProviderType> deviceProviderTypes, int searchTimeout) {
        return findDevices(listener, null, null, deviceProviderTypes, false, searchTimeout, true);
    }

    @Override
    public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes,
                                                    boolean disconnectExistingDevice, int searchTimeout) {
        return findDevices(listener, connectionTypes, disconnectExistingDevice, searchTimeout, false);
    }

    @Override
    public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes, EnumSet<ECLDeviceProviderType> deviceProviderTypes,
                                                    boolean disconnectExistingDevice, int searchTimeout) {
        // Passing null provider types here means every registered provider is searched, as handled
        // in the main findDevices.
        return findDevices(listener, null, connectionTypes, deviceProviderTypes, disconnectExistingDevice, searchTimeout, false);
    }

    @Override
    public ECCError findDevices(ECLFindDevicesListener listener, boolean disconnectExistingDevice, int searchTimeout) {
        return findDevices(listener, disconnectExistingDevice, searchTimeout, false);
    }

    @Override
    public ECCError findPairableDevices(ECLFindDevicesListener listener, int searchTimeout) {
        return findDevices(listener, false, searchTimeout, true);
    }

    /**
     * Searches all connection types with the configuration's enabled provider types, reporting
     * only to the ECLFindDevicesListener; the generic listener is null.
     */
    public ECCError findDevices(ECLFindDevicesListener listener, boolean disconnectExistingDevice, int searchTimeout,
                                boolean onlyFindPairableDevices) {
        EnumSet<ECLDeviceConnectionType> connectionTypes = ECLDeviceConnectionType.enumSetForAll();
        EnumSet<ECLDeviceProviderType> deviceProviderTypes = ECLConnectionConfiguration.getInstance().getConnectionCriteria().getEnabledDeviceProviderTypes();
        return findDevices(null, listener, connectionTypes, deviceProviderTypes, disconnectExistingDevice, searchTimeout, onlyFindPairableDevices);
    }

    public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes,
                                boolean disconnectExistingDevice, int searchTimeout, boolean onlyFindPairableDevices) {
        EnumSet<ECLDeviceProviderType> deviceProviderTypes = ECLConnectionConfiguration.getInstance().getConnectionCriteria().getEnabledDeviceProviderTypes();
        return findDevices(listener, null, connectionTypes, deviceProviderTypes, disconnectExistingDevice, searchTimeout, onlyFindPairableDevices);
    }

    /**
     * Main search entry that every public overload reaches. It returns null when the search has
     * started or ended at once, and an error only when another search is already running.
     */
    public ECCError findDevices(ECLDevicesSearchingListener genericListener, ECLFindDevicesListener listener,
                                EnumSet<ECLDeviceConnectionType> connectionTypes, EnumSet<ECLDeviceProviderType> deviceProviderTypes,
                                boolean disconnectExistingDevice, int searchTimeout, boolean onlyFindPairableDevices) {

        logger.info("findDevices");

        // Snapshot stored for the providers' findDevice calls and, through selectDevice, as the
        // criteria of the next selection.
        connectionCriteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        // TCP server listeners are stopped before each search unless IP server mode is enabled in
        // the current criteria.
        if (!isServerModeEnabled(connectionCriteria)) {
            stopListeningForIncomingDeviceConnections();
        }

        // Wraps whichever of the two listeners was given; callers pass null for the other one.
        FindDevicesListenerAdapter finalListener = new FindDevicesListenerAdapter(genericListener, listener, mainDispatcher);
        // With no providers or a timeout of zero or less, the caller gets an empty result list at
        // once and no search state is touched. This check runs before the in-progress check, so it
        // answers even while another search is running.
        if (providers.isEmpty() || searchTimeout <= 0) {
            finalListener.devicesSearchDone(new ArrayList<>());
            return null;
        }

        synchronized (this) {
            // Only one search may run at a time; a second request gets
            // ECLCardReaderSearchInProgress instead of being queued.
            if (searchListener != null) {
                logger.info("findDevices: search in progress. ending");
                return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderSearchInProgress);
            }

            searchingProviders.clear();

            // search only providers supporting one of the given provider types; without any given, search all
            if (deviceProviderTypes != null) {
                for (DeviceProvider<DeviceType> provider : providers) {
                    if (provider.getDeviceProviderTypes() != null) {
                        for (ECLDeviceProviderType type : provider.getDeviceProviderTypes()) {
                            if (deviceProviderTypes.contains(type)) {
                                searchingProviders.add(provider);
                                break;
                            }
                        }
                    }
                }
                // Nothing matched, so the caller gets an empty list and searchListener stays null,
                // leaving no search open.
                if (searchingProviders.isEmpty()) {
                    logger.info("findDevices: no supported providers enabled. ending");
                    finalListener.devicesSearchDone(new ArrayList<>());
                    return null;
                }
            } else {
                searchingProviders.addAll(providers);
            }

            // New id for this search; each provider's filter below is created with it.
            searchId++;

            searchResults = new ArrayList<>();
            searchConnectionTypes = connectionTypes;
            searchListener = finalListener;
            logger.info("findDevices: calling each provider to find device with {} connections, timeout = {} seconds, onlyPairable = {}",
                    connectionTypes,
                    searchTimeout,
                    onlyFindPairableDevices ? "true" : "false");
            // Iterates over a copy because the lock is reentrant. A provider that reports done
            // from inside findDevice on this thread runs deviceProviderSearchDone at once, which
            // removes it from searchingProviders during the loop.
            for (DeviceProvider<DeviceType> provider : new HashSet<>(searchingProviders)) {
                logger.info("findDevices: calling findDevice for {} ({})", provider.getClass().getSimpleName(),
                        provider.getDeviceProviderTypes());

                // create a filter bound to the current search id & call
                DeviceProviderSearchingListenerFilter filter
                        = new DeviceProviderSearchingListenerFilter<>(searchId, this, this);
                if (onlyFindPairableDevices) {
                    provider.findPairableDevice(filter, searchTimeout);
                } else {
                    provider.findDevice(filter, connectionTypes, connectionCriteria, disconnectExistingDevice, searchTimeout);
                }
            }

            // Scheduled only after every provider has been started, and only if this search is
            // still running.
            if (searchListener == finalListener) {
                scheduleSearchTimeout(searchTimeout);
            }
        }

        // Results arrive later through the listener, so null here means only that the search was
        // started or already finished.
        return null; // if in search mode, tell caller no errors (yet)
    }

    /**
     * When it fires, the task stops each provider still searching and reports it done, so the last
     * one delivers the collected results. For a timeout of 10 the delay is 10 * 1000 = 10000 ms.
     */
    private void scheduleSearchTimeout(int searchTimeout) {
        searchTimeoutTask = () -> {
            synchronized (this) {
                if (!searchingProviders.isEmpty()) {
                    logger.info("Devices: findDevices timeout, canceling search");
                    // A copy again, since deviceProviderSearchDone removes each provider from the
                    // live set.
                    for (DeviceProvider provider : new HashSet<>(searchingProviders)) {
                        provider.stopFindingDevice();
                        deviceProviderSearchDone(provider);
                    }
                }
            }
        };
        // delay the search timeout execution by searchTimeout seconds
        delayedDispatcher.postRunnableDelayed(searchTimeoutTask, searchTimeout * 1000);
    }

    /**
     * Unlike the timeout, stopping clears the listener without calling devicesSearchDone, so the
     * caller receives no final result list.
     */
    @Override
    public void stopFindingDevices() {
        logger.info("stopFindingDevices");

        synchronized (this) {
            // increment the search ID so that responses of the stopped search can be told apart
            searchId++;
            cancelSearchTimeout();
            // stop every searching provider and clear the set, so late results of this search are ignored
            for (DeviceProvider<DeviceType> provider : searchingProviders) {
                provider.stopFindingDevice();
            }
            searchingProviders.clear();
            searchListener = null; // not interested in results of prior search
        }
    }

    /**
     * True between a successful search start and its end, stop or timeout completion.
     */
    boolean isSearching() {
        synchronized (this) {
            return searchListener != null;
        }
    }

    /**
     * Exposes the counter under the same lock that findDevices and stopFindingDevices use to
     * change it.
     */
    int getSearchId() {
        synchronized (this) {
            return searchId;
        }
    }

    /**
     * Callers hold the instance lock, and the field is cleared so a second cancel does nothing.
     */
    private void cancelSearchTimeout() {
        if (searchTimeoutTask != null) {
            // cancel the pending search timeout action
            delayedDispatcher.cancelRunnable(searchTimeoutTask);
            searchTimeoutTask = null;
        }
    }

    /**
     * Returns the listener's host application context as an object reference.
     */
    @Override
    public Context getApplicationContext() {
        return searchListener.getApplicationContext();
    }

    /**
     * Passes the notice on only while a search is active; otherwise it is dropped.
     */
    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
        // pass along notification
        if (searchListener != null) {
            searchListener.uponSearchingDevices(connectionTypes);
        }
    }

    /**
     * Counts a found device only if its provider is still in the current search, then merges it
     * into searchResults by name, ignoring case. For example, "Reader-1" over BT and then
     * "reader-1" over USB give one entry, keeping the first spelling, with both connection types.
     */
    @Override
    public void deviceProviderSearchFound(DeviceProvider<DeviceType> provider, String deviceName, ECLConnectionType connectionType,
                                          ECLDeviceType deviceType) {
        logger.info("deviceProviderSearchFound: {} found device {} with connection {} and type {}",
                provider.getClass().getSimpleName(), deviceName, connectionType, deviceType);
        synchronized (this) {
            if (searchingProviders.contains(provider)) {
                // add deviceName to main list of search results
                ECLFindDevicesSearchResult searchResult = null;
                // The loop does not break, so the last match would win, but the add step below
                // keeps only one entry for each name.
                for (ECLFindDevicesSearchResult result : searchResults) {
                    if (result.getName().equalsIgnoreCase(deviceName)) {
                        searchResult = result;
                    }
                }
                if (searchResult == null) {
                    searchResult = new ECLFindDevicesSearchResult(deviceName);
                    searchResult.addConnectionType(connectionType);
                    searchResult.addDeviceType(deviceType);
                    logger.info("deviceProviderSearchFound: added device {} with connection {} and type {} to list", deviceName,
                            connectionType, deviceType);
                    searchResults.add(searchResult);
                } else {
                    logger.info("deviceProviderSearchFound: added connection {} and type {} to device {} already in list",
                            connectionType, deviceType, deviceName);
                    searchResult.addConnectionType(connectionType);
                    searchResult.addDeviceType(deviceType);
                }
                // The listener is told about every report, including repeats of a name already
                // listed, and receives the name as the provider reported it.
                searchListener.devicesSearchFound(deviceName, connectionType);
            } else {
                logger.info("deviceProviderSearchFound: {} was not in list of providers searching", provider.getClass().getSimpleName());
            }
        }
    }

    /**
     * Removes a provider from the current search. When the last one finishes, it cancels the
     * timeout and delivers the merged results; reports from providers not in the set are only
     * logged.
     */
    @Override
    public void deviceProviderSearchDone(DeviceProvider<DeviceType> provider) {
        logger.info("deviceProviderSearchDone: {} is done searching", provider.getClass().getSimpleName());
        synchronized (this) {
            logger.info("deviceProviderSearchDone: {} is done searching for {} connection", provider.getClass().getSimpleName(),
                    searchConnectionTypes);
            if (searchingProviders.contains(provider)) {
                searchingProviders.remove(provider);
                if (searchingProviders.isEmpty()) {
                    logger.info("deviceProviderSearchDone: all providers done searching for {} connection",
                            searchConnectionTypes);
                    cancelSearchTimeout();
                    ECLFindDevicesListener listener = searchListener;
                    // Cleared before the callback, so a listener that starts a new search from
                    // devicesSearchDone is not refused with ECLCardReaderSearchInProgress.
                    searchListener = null;
                    // The delivered list is the search's own list; the next findDevices assigns a
                    // new list instead of reusing this one.
                    listener.devicesSearchDone(searchResults);
                } else {
                    logger.info("deviceProviderSearchDone: other providers still searching");
                }
            } else {
                logger.info("deviceProviderSearchDone: {} was not in list of providers searching", provider.getClass().getSimpleName());
            }
        }
    }

    /**
     * Server mode needs IP among the enabled connection types and an address that is non-null, has
     * serverMode set and reports itself valid.
     */
    private boolean isServerModeEnabled(ECLConnectionCriteria criteria) {
        boolean serverMode = false;

        ECLInetAddress inetAddress = criteria.getInetAddress();
        if (criteria.getEnabledConnectionTypes().contains(ECLConnectionType.IP)) {
            serverMode = (inetAddress != null) && (inetAddress.serverMode && inetAddress.isValid());
        }
        return serverMode;
    }

    /**
     * Starts TCP server listeners on each provider that shares at least one type with the
     * configuration's enabled provider types. The two flags choose the plain, hosted control
     * process or hosted transaction process variant. If server mode is off, the listener gets
     * ECLConnectionCriteriaInvalid and no provider is touched.
     */
    private void startIncomingServerListener(boolean hosted, boolean controlProcess, ECLDeviceConnectionServerListener listener) {
        ECLConnectionCriteria criteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        if(isServerModeEnabled(criteria)) {
            // Saved so that a device later selected through selectDevice records these criteria.
            connectionCriteria = criteria;
            ArrayList<DeviceProvider<DeviceType>> clonedProviders = new ArrayList<>(providers);

            for (DeviceProvider<DeviceType> provider : clonedProviders) {
                if (provider.getDeviceProviderTypes() != null) {
                    // The enabled types are copied so that retainAll can narrow the copy without
                    // changing the configuration's own set.
                    EnumSet<ECLDeviceProviderType> availableTypes = EnumSet.copyOf(criteria.getEnabledDeviceProviderTypes());
                    availableTypes.retainAll(provider.getDeviceProviderTypes());
                    if (!availableTypes.isEmpty()) {
                        if (hosted) {
                            if (controlProcess) {
                                provider.startTcpServerDeviceListenerFromHostedModeControlProcess(listener);
                            } else {
                                provider.startTcpServerDeviceListenerFromHostedModeTransactionProcess(listener);
                            }
                        } else {
                            provider.startTcpServerDeviceListener(listener);
                        }
                    }
                }
            }
        }else{
            listener.serverStartDidFail(null, new ECLCommerceError(ECLCommerceError.Codes.ECLConnectionCriteriaInvalid));
        }
    }

    /**
     * The non-hosted variant; the controlProcess flag is ignored when hosted is false.
     */
    @Override
    public void startListeningForIncomingDeviceConnections(ECLDeviceConnectionServerListener listener) {
        startIncomingServerListener(false, false, listener);

    }

    /**
     * Hosted mode from the control process, where hosted and controlProcess are both true.
     */
    @Override
    public void startListeningForIncomingDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener listener) {
        startIncomingServerListener(true, true, listener);
    }

    /**
     * Hosted mode from the transaction process, where hosted is true and controlProcess is false.
     */
    @Override
    public void startListeningForInjectedDeviceConnectionsHostedMode(ECLDeviceConnectionServerListener listener) {
        startIncomingServerListener(true, false, listener);
    }

    /**
     * Sent to every provider, whether or not it was started, and without any server mode check.
     */
    @Override
    public void stopListeningForIncomingDeviceConnections() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.stopTcpServerDeviceListener();
        }
    }

    /**
     * The first provider in set order whose types include providerType handles the call; if none
     * matches, the result is null.
     */
    @Override
    public byte[] duplicateAndCloseClientSocket(ECLDeviceProviderType providerType, String deviceName, long handle) {
        byte[] result = null;
        for (DeviceProvider<DeviceType> provider : providers) {
            logger.debug("Looking for provider: providerType=" + providerType + "provider.getDeviceProviderTypes(): " + provider.getDeviceProviderTypes());
            if (provider.getDeviceProviderTypes().contains(providerType)) {
                logger.debug("Found provider for provider.duplicateAndCloseClientSocket()");
                result = provider.duplicateAndCloseClientSocket(deviceName, handle);
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup as above; if no provider matches, the result is false.
     */
    @Override
    public boolean closeClientSocket(ECLDeviceProviderType providerType, String deviceName) {
        boolean result = false;
        for (DeviceProvider<DeviceType> provider : providers) {
            logger.debug("Looking for provider: providerType=" + providerType + "provider.getDeviceProviderTypes(): " + provider.getDeviceProviderTypes());
            if (provider.getDeviceProviderTypes().contains(providerType)) {
                logger.debug("Found provider for provider.closeClientSocket()");
                result = provider.closeClientSocket(deviceName);
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup; the credentials go only to the first matching provider, and the result is false
     * when none matches.
     */
    @Override
    public boolean injectSharedClientSocket(ECLDeviceProviderType providerType, byte[] credentials) {
        boolean result = false;
        for (DeviceProvider<DeviceType> provider : providers) {
            logger.debug("Looking for provider: providerType=" + providerType + "provider.getDeviceProviderTypes(): " + provider.getDeviceProviderTypes());

            if (provider.getDeviceProviderTypes().contains(providerType)) {
                logger.debug("Found provider for provider.injectSharedClientSocket()");
                result = provider.injectSharedClientSocket(credentials);
                break;
            }
        }
        return result;
    }

    /**
     * Sent to every registered provider.
     */
    @Override
    public void setDeviceSerialNumber(String serialNumber) {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.setDeviceSerialNumber(serialNumber);
        }
    }

    /**
     * Sent to every registered provider.
     */
    @Override
    public void setConfigurationItem(String categoryKey, Integer itemKey) {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.setConfigurationItem(categoryKey, itemKey);
        }
    }

    /**
     * Sent to every registered provider.
     */
    @Override
    public void applicationMovingToBackground() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.applicationMovingToBackground();
        }
    }

    /**
     * Sent to every registered provider.
     */
    @Override
    public void applicationMovingToForeground() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.applicationMovingToForeground();
        }
    }

    /**
     * Sent to every registered provider.
     */
    @Override
    public void applicationWillTerminate() {
        for (DeviceProvider<DeviceType> provider : providers) {
            provider.applicationWillTerminate();
        }

    }

    /**
     * A listener already in the list is ignored. A new one is attached at once to the selected
     * device, if any, and follows later selections.
     */
    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
            if (selectedDevice != null) {
                selectedDevice.addStatusListener(listener);
            }
        }
    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        // The device is only updated if the listener was actually registered and a device is
        // selected.
        if (statusListeners.remove(listener) && selectedDevice != null) {
            selectedDevice.removeStatusListener(listener);
        }
    }

    /**
     * Also pushed into the selection notifier, replacing the value it received at construction.
     */
    public void setCardReaderSerialNumberListener(ECLCardReaderSerialNumberListener listener) {
        this.cardReaderSerialNumberListener = listener;
        this.selectionNotifier.setSerialNumberListener(cardReaderSerialNumberListener);
    }
}
