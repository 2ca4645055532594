/*
 * Supplies card readers that sit behind an RBA wrapper. The constructor tries to build the wrapper
 * and, through a factory loaded by class name, an RBAConnections search helper; either one can
 * fail and stay null. findDevice either reuses or drops the current connection, or picks
 * connection methods and starts a search. RBAConnections reports back through rbaDeviceFound and
 * rbaDeviceSearchDone, which forward to the current searchListener and record found IDs. provide
 * then builds a CardReader only for an ID recorded in foundDevices. Most wrapper and connection
 * work is posted to dispatcher, while searchListener is read and cleared under this object's lock.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperDailyRebootNotificationListener;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBACardReaderProvider extends DeviceProviderDefaultImpl<ECLCardReaderInterface> implements DeviceProvider<ECLCardReaderInterface>, RBAConnections.RbaSearchListener {

    private final static Logger logger = LoggerFactory.getLogger(RBACardReaderProvider.class);
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, RBACardReaderProvider.class.getName());
    /**
     * Set by findDevice and cleared by stopFindingDevice and rbaDeviceSearchDone; once it is null,
     * search callbacks are dropped.
     */
    private DeviceProviderSearchingListener searchListener;
    /**
     * Collects IDs across searches. provide refuses any ID not found here, so a device must be
     * reported by rbaDeviceFound before it can be provided.
     */
    private final Set<String> foundDevices = new HashSet<String>();
    /**
     * Set by provide. findDevice uses it to report an already connected device again without a new
     * search.
     */
    private String selectedDeviceId;
    private final RBAProxyConnectionListener connectionListener;
    private IngenicoRbaWrapper rbaWrapper;
    /**
     * Taken from the constructor's serial Bluetooth flag; it decides which connection methods
     * findDevice builds.
     */
    private final boolean pclMode;
    private RBAConnections rbaConnections;
    private final ECLDispatcher dispatcher;
    private ECLDeviceConnectionServerListener serverListener;
    private ECLTmsUpdateListener tmsUpdateListener;

    private ECLStoreAndForwardAccountInterface storeAndForwardAccount;

    /**
     * Errors are logged rather than thrown, so a provider is always constructed. Afterwards
     * rbaWrapper, rbaConnections or both may be null.
     */
    RBACardReaderProvider(ECLDispatcher theDispatcher, Context theContext, String rbaFactoryClassName, boolean theUseSerialBluetoothService) {
        pclMode = theUseSerialBluetoothService;
        try {
            rbaWrapper = new IngenicoRbaWrapper(ECLCommerce.commerceFactories.getConnections(), theContext, theUseSerialBluetoothService, (String)null, ECLCommerce.commerceFactories.getNetworkManager(), (String)null);
        } catch (IngenicoRbaInitializationException | UnsatisfiedLinkError rbae) {
            commerceLogger.info("failed to load RBA", rbae);
        }
        dispatcher = theDispatcher;
        connectionListener = new RBAProxyConnectionListener();
        final ClassLoader loader = this.getClass().getClassLoader();
        try {
            // The factory class is looked up without being initialized and is created through its
            // no-argument constructor. Any failure, such as a bad class name or a wrong type, is
            // logged and leaves rbaConnections null.
            final RBAFactory rbaFactory = (RBAFactory) Class.forName(rbaFactoryClassName, false, loader).getDeclaredConstructor().newInstance();
            rbaConnections = new RBAConnections(this, rbaWrapper, dispatcher, theContext, rbaFactory.getCardReaderService(theContext));
        } catch (Exception x) {
            commerceLogger.error("Failed to instantiate rba factory");
        }

        // The connection listener is registered only when the wrapper exists; the same listener
        // instance is later given to each RBACardReader.
        if (rbaWrapper != null) {
            commerceLogger.info("setting RBA Connect Listener to {}", this);
            rbaWrapper.setWrapperConnectionListener(connectionListener);
        }

    }

    public void setAttributesForOS(Map<String, String> attributes) {
        if (rbaWrapper != null) rbaWrapper.setAttributesForOS(attributes);
    }

    @Override
    public void setCardReaderDailyRebootNotificationListener(final ECLCardReaderDailyRebootNotificationListener listener) {
        if (rbaWrapper != null) {
            // A null listener is ignored and does not remove one set earlier. Wrapper callbacks
            // are re-posted onto dispatcher before they reach the listener.
            if (listener != null) {
                rbaWrapper.setDailyRebootNotificationListener(new IngenicoRbaWrapperDailyRebootNotificationListener() {
                    @Override
                    public void onCardReaderWillPerformDailyReboot(final long rebootTimeMilliseconds) {
                        dispatcher.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.cardReaderWillPerformDailyReboot(rebootTimeMilliseconds);
                            }
                        });
                    }

                    @Override
                    public void onCardReaderWillReconnect() {
                        dispatcher.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.cardReaderWillReconnect();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void setTmsUpdateListener(ECLTmsUpdateListener listener) {
        tmsUpdateListener = listener;
    }

    @Override
    public void setTerminalConfiguration(final ECLTerminalConfiguration config) {
        // A null config or a missing wrapper is ignored. Otherwise the conversion and the wrapper
        // call run later on dispatcher.
        if (rbaWrapper != null && config != null) {
            dispatcher.postRunnable(new Runnable() {
                @Override
                public void run() {
                    commerceLogger.info("RBACardReaderProvider: setTerminalConfiguration");
                    rbaWrapper.setTerminalConfiguration(toIngenicoConfiguration(config));
                }
            });
        }
    }

    @Override
    public void findDevice(final DeviceProviderSearchingListener theSearchingListener, final EnumSet<ECLDeviceConnectionType> theDeviceConnectionTypes, final ECLConnectionCriteria theConnectionCriteria, final boolean theForceDisconnect, final int searchTimeoutMilliseconds) {
        searchListener = theSearchingListener;
        final EnumSet<ECLConnectionType> enabledConnectionTypes = theConnectionCriteria.getEnabledConnectionTypes();
        // Runs synchronously, before any of the checks below, even when the search ends at once.
        theSearchingListener.uponSearchingDevices(enabledConnectionTypes);
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
              // Without a wrapper the search ends at once, which notifies and clears the search
              // listener.
              if (rbaWrapper == null) {
                commerceLogger.error("RBACardReaderProvider: IngenicoRbaWrapper was null");
                rbaDeviceSearchDone();
                return;
              }

              if (theForceDisconnect && rbaWrapper.isDeviceConnected()) {
                commerceLogger.debug("RBACardReaderProvider: device already connected, but forced to disconnect");
                rbaWrapper.disconnect();
                // Re-entering findDevice posts a new runnable. Each pass disconnects again until
                // isDeviceConnected reports false, after which the search goes on normally.
                findDevice(theSearchingListener, theDeviceConnectionTypes, theConnectionCriteria, true, searchTimeoutMilliseconds);
                return;
              }

              // A device already connected and previously provided is reused when its settings fit
              // the criteria. Example: connected over USB and the criteria allow USB means found
              // and done are reported with no new search.
              if (rbaWrapper.isDeviceConnected() && selectedDeviceId != null) {
                ConnectivitySettings connectivitySettings = rbaWrapper.getCurrentConnectivitySettings();
                if (connectivitySettings != null && connectivitySettings.isIncludedInConnectionCriteria(theConnectionCriteria)) {
                  commerceLogger.debug("RBACardReaderProvider: device already connected, returning cached device");
                  rbaDeviceFound(selectedDeviceId, connectivitySettings.getECLConnectionType());
                  rbaDeviceSearchDone();
                } else {
                  commerceLogger.debug("RBACardReaderProvider: device already connected but not the one we want, disconnecting");
                  // The argument is true when no settings are known or the connection is not
                  // IP-based. After that the search is retried with the caller's force flag.
                  rbaWrapper.disconnect(connectivitySettings == null || !connectivitySettings.isIPBased());

                  findDevice(theSearchingListener, theDeviceConnectionTypes, theConnectionCriteria, theForceDisconnect, searchTimeoutMilliseconds);
                }
                return;
              }

              final ArrayList<RbaConnectionMethod> connectionMethods = new ArrayList<RbaConnectionMethod>();

              // IP is tried only when IP is enabled and an address is given, whatever the wired or
              // wireless types are, and it always comes first in the list.
              if (enabledConnectionTypes.contains(ECLConnectionType.IP)) {
                if (theConnectionCriteria.getInetAddress() != null) {
                  connectionMethods.add(RbaConnectionMethod.INET);
                }
              }

              // Example: WIRED and WIRELESS with USB and BT enabled and no IP gives [USB,
              // BLUETOOTH_PCL, BLUETOOTH] when pclMode is set and [USB_SERIAL, USB_HID,
              // BLUETOOTH_SERIAL] when it is not.
              if (pclMode) {
                if (theDeviceConnectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
                  if (enabledConnectionTypes.contains(ECLConnectionType.USB)) {
                    connectionMethods.add(RbaConnectionMethod.USB);
                  }
                }
                if (theDeviceConnectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
                  if (enabledConnectionTypes.contains(ECLConnectionType.BT)) {
                    connectionMethods.add(RbaConnectionMethod.BLUETOOTH_PCL);
                    connectionMethods.add(RbaConnectionMethod.BLUETOOTH);
                  }
                }
              }
              else {
                if (theDeviceConnectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
                  if (enabledConnectionTypes.contains(ECLConnectionType.USB)) {
                    connectionMethods.add(RbaConnectionMethod.USB_SERIAL);
                    connectionMethods.add(RbaConnectionMethod.USB_HID);
                  }
                }
                if (theDeviceConnectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
                  if (enabledConnectionTypes.contains(ECLConnectionType.BT)) {
                    connectionMethods.add(RbaConnectionMethod.BLUETOOTH_SERIAL);
                  }
                }
              }

              // No usable method, or no search helper, ends the search at once instead of calling
              // startSearch.
              if (connectionMethods.isEmpty() || rbaConnections == null) {
                commerceLogger.debug("RBACardReaderProvider: no connection methods");
                rbaDeviceSearchDone();
              }
              else {
                commerceLogger.debug("RBACardReaderProvider: Using {}", connectionMethods);
                rbaConnections.startSearch(new ArrayList<RbaConnectionMethod>(connectionMethods), searchTimeoutMilliseconds);
              }
            }
        });

    }

    @Override
    public void findPairableDevice(DeviceProviderSearchingListener theSearchingListener, final int searchTimeoutMilliseconds) {
        final DeviceProviderSearchingListener searchingListener = theSearchingListener;
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                searchingListener.deviceProviderSearchDone(RBACardReaderProvider.this);
            }
        });
    }

    @Override
    public void stopFindingDevice() {
        // Clearing searchListener under the lock makes later found or done callbacks from a search
        // still running get dropped. stopConnecting is deferred to dispatcher.
        synchronized (this) {
            if (rbaConnections != null) rbaConnections.stopSearch();
            searchListener = null;
            dispatcher.postRunnable(new Runnable() {
                @Override
                public void run() {
                if (rbaWrapper != null) rbaWrapper.stopConnecting();
                }
            });
        }
    }

    @Override
    public void startTcpServerDeviceListener(final ECLDeviceConnectionServerListener theServerListener) {
        // The listener is kept so that stopTcpServerDeviceListener can pass the same one to
        // stopInetServer; the two hosted-mode variants below differ only in the RBAConnections
        // entry point they call.
        serverListener = theServerListener;
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                rbaConnections.startInetServer(theServerListener, false);
            }
        });
    }

    @Override
    public void startTcpServerDeviceListenerFromHostedModeControlProcess(final ECLDeviceConnectionServerListener theServerListener) {
        serverListener = theServerListener;
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                rbaConnections.startInetServerFromHostedModeControlProcess(theServerListener, false);
            }
        });
    }

    @Override
    public void startTcpServerDeviceListenerFromHostedModeTransactionProcess(final ECLDeviceConnectionServerListener theServerListener) {
        serverListener = theServerListener;
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
            rbaConnections.startInetServerFromHostedModeTransactionProcess(theServerListener, false);
            }
        });
    }

    @Override
    public void stopTcpServerDeviceListener() {
        // Captured before the field is cleared at the end of this method, because the posted
        // runnable runs later and would otherwise read null.
        final ECLDeviceConnectionServerListener listener = serverListener;
        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                rbaConnections.stopInetServer(listener);
            }
        });
        serverListener = null;
    }

    @Override
    public void setDeviceSerialNumber(String theSerialNumber) {
        // Runs directly on the calling thread; nothing is posted to dispatcher.
        rbaWrapper.setExpectedCardReaderSerialNumber(theSerialNumber);
    }

    @Override
    public void setPersistentSettings(ECLPersistentSettingsInterface theInt) {
    }

    /**
     * There is no default device; callers have to search and then call provide.
     */
    @Override
    public ECLCardReaderInterface getDefaultDevice() {
        return null;
    }

  @Override
  public void setConfigurationItem(String eclKey, Integer number){
    rbaWrapper.setConfigurationItem(eclKey, number);
  }
    @Override
    public ECLCardReaderInterface provide(String theDeviceId, final EnumSet<ECLConnectionType> theConnectionTypes) {
        // Two conditions must both hold. At least one requested type has to be supported by
        // INGENICO_RBA_UPP, and the ID has to be in foundDevices; otherwise null is returned.
        if (! Collections.disjoint(theConnectionTypes, ECLDeviceProviderType.INGENICO_RBA_UPP.getSupportedConnectionTypes()) && (foundDevices.contains(theDeviceId))) {
            selectedDeviceId = theDeviceId;
            // A new CardReader is created on every successful call. It shares the provider's
            // wrapper and connection listener and gets the store-and-forward account set so far,
            // so setStoreAndForward must come before provide.
            final CardReader cardReader = new CardReader(dispatcher, new RBACardReader(dispatcher, rbaWrapper, selectedDeviceId, storeAndForwardAccount, connectionListener));

            DeviceUpdateListener deviceUpdateListener = new DeviceUpdateListener() {
                @Override
                public void onDeviceUpdateNeeded() {
                    cardReader.handleStateMachineRequest();
                }

                @Override
                public void onDeviceUpdateStarted() {
                    // tmsUpdateListener is read when the callback fires, so a listener set after
                    // provide is still used.
                    if (tmsUpdateListener != null) {
                        tmsUpdateListener.progress(ECLTransactionProgress.TMS_UPDATE_CHECK_STARTED);
                    }
                }

                @Override
                public void onDeviceUpdateCompleted() {
                    if (tmsUpdateListener != null) {
                        tmsUpdateListener.progress(ECLTransactionProgress.TMS_UPDATE_CHECK_COMPLETED);
                    }
                }
            };

            // The update listener is registered only when the wrapper exists; each provide call
            // registers its own.
            if (rbaWrapper != null) {
                rbaWrapper.setWrapperDeviceUpdateListener(deviceUpdateListener);
            }
            return cardReader;
        }
        return null;
    }

    private IngenicoTerminalConfiguration toIngenicoConfiguration(ECLTerminalConfiguration config) {
        // The configured language code fills both of the first two arguments.
        return new IngenicoTerminalConfiguration(
          config.getLanguage().getLanguageCode(), config.getLanguage().getLanguageCode(), config.getCountryCode(),
          config.getCurrencyCode(), config.getDebitNetworkPreferences(), config.getSurchargePreference(),
          config.getServiceFeePreference(), config.getTerminalCardholderInputMode(), config.getPinlessDebitPreference()
        );
    }

    @Override
    public void applicationMovingToBackground() {
        // n/a
    }

    @Override
    public void applicationMovingToForeground() {
        // n/a
    }

    @Override
    public void applicationWillTerminate() {
        // Stops the helper's PCL service when the helper exists; moving to background or
        // foreground does nothing.
        if (rbaConnections != null) rbaConnections.stopPclService();
    }

    @Override
    public List<ECLVersionInfo> getVersionInfos() {
        // Three entries are returned, labelled "ingenico-rba", "ingenico-rba-wrapper" and "RBA".
        ArrayList<ECLVersionInfo> versionInfos = new ArrayList<ECLVersionInfo>();
        versionInfos.add(new ECLVersionInfo("ingenico-rba", RBAVersionInfo.getRbaVersion()));
        versionInfos.add(new ECLVersionInfo("ingenico-rba-wrapper", RBAVersionInfo.getWrapperVersion()));
        versionInfos.add(new ECLVersionInfo("RBA", IngenicoRbaWrapper.getRBAVersion()));
        return versionInfos;
    }

    @Override
    public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
        EnumSet set = EnumSet.of(ECLDeviceProviderType.INGENICO_RBA_UPP);
        return set;
    }

    @Override
    public byte[] duplicateAndCloseClientSocket(String sessionId, long timeoutMillis) {
        return rbaConnections.duplicateAndCloseClientSocket(sessionId, timeoutMillis);
    }

    @Override
    public boolean closeClientSocket(String sessionId) {
        return rbaConnections.closeClientSocket(sessionId);
    }

    @Override
    public boolean injectSharedClientSocket(byte[] duplmodsocket) {
        return rbaConnections.injectSharedClientSocket(duplmodsocket);
    }

    @Override
    public void rbaDeviceFound(String theDeviceId, ECLConnectionType connectionType) {
        DeviceProviderSearchingListener prevSearchListener;

        synchronized (this) {
            // Only the read of searchListener is locked; the listener itself is called outside the
            // lock.
            prevSearchListener = searchListener;
        }

        // The ID is recorded even when no listener is left, so a device reported after
        // stopFindingDevice can still be provided.
        foundDevices.add(theDeviceId);
        if (prevSearchListener != null) {
            prevSearchListener.deviceProviderSearchFound(this, theDeviceId, connectionType,
                ECLDeviceType.CARD_READER);
        }
    }

    @Override
    public void rbaDeviceSearchDone() {
        DeviceProviderSearchingListener prevSearchListener;

        synchronized (this) {
            // Reading and clearing in one locked step means a listener gets at most one done
            // callback per findDevice, even if done is reported twice.
            prevSearchListener = searchListener;
            searchListener = null;
        }

        if (prevSearchListener != null) {
            prevSearchListener.deviceProviderSearchDone(this);
        }
    }

    @Override
    public void setBridgeMaintenanceSystem(BmsInterface theBMS) {
        // A missing wrapper or a null system is ignored.
        if (rbaWrapper != null && theBMS != null) rbaWrapper.setWrapperBridgeMaintenanceSystem(theBMS);
    }

    @Override
    public void setStoreAndForward(ECLStoreAndForwardAccountInterface theAccount) {
        // Read only when provide builds an RBACardReader; card readers provided earlier keep the
        // account they were given.
        storeAndForwardAccount = theAccount;
    }
}
