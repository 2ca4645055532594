/*
 * Finds, connects and pairs card readers over the audio jack, Bluetooth and USB. Requests are
 * queued on mainHandler and forwarded, under stateLock, to the current ConnectivityState object,
 * which decides what each request means in that state. A search fills devicesByName, keyed by
 * friendly name, and connect and setDevice later look names up there, so a non-audio device must
 * be found before it can be connected. setDevice activates a device through the RuaDeviceManager
 * singleton and attaches the shared state notifier to that transport's status handler, which feeds
 * connect, error and disconnect events back into the state object. setAndroidContext must be
 * called before audio detection, searching or pairing, because those paths use the stored context.
 */
package com.fenterio.terminal.roam.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaCardReaderConnectionIndicator;
import com.fenterio.terminal.roam.RuaDeviceInformationFactory;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaWrapperConnectionListener;
import com.fenterio.terminal.roam.TimeoutResponseHandler;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;

import nornelin.android.os.AndroidHandler;
import nornelin.os.Handler;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RuaConnectivityHelper {
    static final CommerceLogger logger = CommerceLogger.getLogger(RuaConnectivityHelper.class);

    /**
     * Maps the reader library's transport enum onto ConnectivityType by identity comparison, so a
     * null or unrecognised value falls through to UNKNOWN with a debug log.
     */
    public static ConnectivityType convertFromRuaCommunicationType(CommunicationType communicationType) {
        if (communicationType == CommunicationType.AudioJack) {
            return ConnectivityType.AUDIO;
        } else if (communicationType == CommunicationType.Bluetooth) {
            return ConnectivityType.BLUETOOTH;
        } else if (communicationType == CommunicationType.Usb) {
            return ConnectivityType.USB;
        } else {
            logger.debug("[convertFromRuaCommunicationType] Unknown connection type.");
            return ConnectivityType.UNKNOWN;
        }
    }

    /**
     * One status handler per transport, built once in the constructor. Each one already carries a
     * listener that reapplies the configured timeout when its transport connects.
     */
    private final RuaDeviceStatusHandler audioStatusHandler;
    private final RuaDeviceStatusHandler bluetoothStatusHandler;
    private final RuaDeviceStatusHandler usbStatusHandler;
    private final RoamConfiguration roamConfiguration;
    /**
     * The handler that setDevice chose for the current device. It is null before any device is
     * set, after setDevice fails and as soon as the state notifier sees a disconnect, and
     * getConnectivityTypeOfActiveDevice reports UNKNOWN in all of those cases.
     */
    private RuaDeviceStatusHandler activeStatusHandler;
    /**
     * Devices from the latest search, keyed by the name getFriendlyName gives. Bluetooth keys are
     * the raw device name and USB keys are the formatted name. A later device with the same key
     * replaces the earlier one, and the map is cleared at the start of every search and when audio
     * is reported as already connected.
     */
    private final HashMap<String, Device> devicesByName = new HashMap<String, Device>();

    Context context;
    /**
     * Holds one %s placeholder, which getFriendlyName fills with the device identifier.
     * handleUsbDevice rewrites it from the probed hardware type, so USB friendly names depend on
     * the last USB probe. For example, identifier 7 turns into the prefix followed by " USB (7)".
     */
    String usbNameFormat = "RP457c USB (%s)";

    /**
     * Guards listeners. Each notify method copies the Vector under this lock and then calls the
     * copy without holding it, so a callback may add or remove listeners safely.
     */
    private final Object listenersLock = new Object();
    private final Vector<RuaWrapperConnectionListener> listeners = new Vector<RuaWrapperConnectionListener>();

    /**
     * Created lazily by getStateNotifier and then reused, so setDevice attaches the same instance
     * to whichever status handler it activates.
     */
    private DeviceConnectionStatusHandler stateNotifier = null;

    private final Object stateLock = new Object();
    /**
     * Starts in the disconnected state. Every change goes through setState, and every call into
     * the state object is made while holding stateLock.
     */
    private ConnectivityState state = new DisconnectedState();

    /**
     * Receives found devices and the search-done signal. It is set by findDevices and cleared to
     * null after some completion paths, so the later paths that report completion skip it.
     */
    RuaDeviceFindListener findListener = null;
    /**
     * Saved by doPairing so that bondStateReceiver, which has no other link to the caller, can
     * report the outcome.
     */
    private RuaDevicePairingListener pairingListener = null;

    /**
     * Nearly all work, including state transitions and reader-library calls, is posted here
     * instead of running on the caller's thread.
     */
    final Handler mainHandler = new AndroidHandler();

    /**
     * UNSET until the state notifier sees the first connect or disconnect. After that it follows
     * the most recent of those two events.
     */
    private RuaCardReaderConnectionIndicator cardReaderConnectionIndicator = RuaCardReaderConnectionIndicator.UNSET;

    private final Object pairingLock = new Object();

    /**
     * Set to TRUE by doPairing and cleared, under pairingLock, by whichever of finishPairing or
     * failPairing runs first. Any later outcome for the same attempt is therefore dropped, and the
     * receiver is unregistered once.
     */
    private Boolean pairingInProgress = Boolean.FALSE;

    /**
     * Registered only while a pairing attempt is in progress. It turns system bond-state
     * broadcasts into the final success or failure of that attempt.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    // A missing extra yields -1, which is ignored, and so is the intermediate
                    // BONDING state. BONDED counts as success and NONE counts as failure.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    if ((bondState >= 0) && (bondState != BluetoothDevice.BOND_BONDING)) {
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            RuaConnectivityHelper.succeedPairing(RuaConnectivityHelper.this, RuaConnectivityHelper.this.pairingListener);
                        } else if (bondState == BluetoothDevice.BOND_NONE) {
                            RuaConnectivityHelper.this.failPairing(RuaConnectivityHelper.this.pairingListener, RuaWrapperError.CommunicationError.DeviceFailedToPair);
                        }
                    }
                }
            }
        }
    };

    /**
     * Outcome of setDevice. The setDevice in this class returns only SUCCEEDED or
     * FAILED_TO_ACTIVATE, including when initializing the manager fails.
     */
    public enum SET_DEVICE_RESULT {
        SUCCEEDED
        , FAILED_TO_ACTIVATE
        , FAILED_TO_INITIALIZE
    }

    /**
     * STARTING is set as soon as findDevices is called, so an overlapping call is rejected. The
     * FINDING values record which search is running: stopFind reads them to decide whether to
     * cancel the library search, and onDiscoveryComplete reads them to tell a natural end from a
     * cancel. STOPPED also serves as the cancel flag that posted tasks check.
     */
    public enum FIND_DEVICE_STATE {
        STOPPED
        , STARTING
        , FINDING_AUDIO_DEVICE
        , FINDING_BLUETOOTH_DEVICES
        , FINDING_USB_DEVICES
    }

    /**
     * Guards findDeviceState wherever this class reads or writes it inside synchronized blocks.
     */
    final Object findLock = new Object();
    FIND_DEVICE_STATE findDeviceState = FIND_DEVICE_STATE.STOPPED;

    /**
     * Builds the three per-transport handlers. Each handler gets a listener that copies the
     * configured user-interface timeout into the library's command timeout whenever that transport
     * connects.
     */
    public RuaConnectivityHelper(RoamConfiguration roamConfiguration) {
        super();
        final RuaConnectivityHelper helper = this;
        this.roamConfiguration = roamConfiguration;
        audioStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.AUDIO);
        bluetoothStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.BLUETOOTH);
        usbStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.USB);
        activeStatusHandler = null;

        audioStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {


            @Override
            public void onConnected(ConnectivityType connectivityType) {
                // The type is checked because the listener belongs to one transport's handler and
                // only acts on that transport's connection.
                if (connectivityType == ConnectivityType.AUDIO) {
                    int timeoutSeconds = helper.roamConfiguration.getUserInterfaceTimeout();

                    DeviceManager deviceManager = RuaDeviceManager.getInstance().getDeviceManager();
                    deviceManager.getConfigurationManager().setCommandTimeout(timeoutSeconds);
                    // Only the audio transport also sets the response-handler timeout, two seconds
                    // above the command timeout. A user-interface timeout of 60 gives a command
                    // timeout of 60 and a response timeout of 62.
                    TimeoutResponseHandler.setTimeoutSeconds(timeoutSeconds + 2);
                }
            }

            @Override
            public void onError(String errorCode, ConnectivityType connectivityType) {
            }

            @Override
            public void onDisconnected(ConnectivityType connectivityType) {
            }
        });
        bluetoothStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {


            @Override
            public void onConnected(ConnectivityType connectivityType) {
                if (connectivityType == ConnectivityType.BLUETOOTH) {
                    int timeoutSeconds = helper.roamConfiguration.getUserInterfaceTimeout();

                    DeviceManager deviceManager = RuaDeviceManager.getInstance().getDeviceManager();
                    deviceManager.getConfigurationManager().setCommandTimeout(timeoutSeconds);
                }
            }

            @Override
            public void onError(String errorCode, ConnectivityType connectivityType) {
            }

            @Override
            public void onDisconnected(ConnectivityType connectivityType) {
            }
        });
        usbStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {


            @Override
            public void onConnected(ConnectivityType connectivityType) {
                if (connectivityType == ConnectivityType.USB) {
                    int timeoutSeconds = helper.roamConfiguration.getUserInterfaceTimeout();

                    DeviceManager deviceManager = RuaDeviceManager.getInstance().getDeviceManager();
                    deviceManager.getConfigurationManager().setCommandTimeout(timeoutSeconds);
                }
            }

            @Override
            public void onError(String errorCode, ConnectivityType connectivityType) {
            }

            @Override
            public void onDisconnected(ConnectivityType connectivityType) {
            }
        });
    }

    /**
     * Duplicates are detected with the Vector's equals-based contains, so adding the same listener
     * twice registers it once.
     */
    public void addRuaWrapperConnectionListener(RuaWrapperConnectionListener l) {
        synchronized (listenersLock) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * True only when the caller says the reader can pair and the address is not among the
     * adapter's bonded devices. A null address never counts as paired, so the result is then just
     * the flag.
     */
    public boolean capableOfPairing(boolean instanceCapableOfPairing, String devicePairingAddress) {
        if (instanceCapableOfPairing && !isPaired(devicePairingAddress)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether a connection attempt was queued, not whether it succeeded. The outcome
     * arrives later through the state object and the listeners. A null name, or the fixed audio
     * name, means audio. Any other name must be a key left in devicesByName by the last search,
     * otherwise listeners get DeviceNotConnected and the method returns false.
     */
    public boolean connect(String name) {
        CommunicationType communicationType = null;
        Device device = null;

        // A null name is rewritten to the fixed audio name so that the log and any later handling
        // see a concrete name.
        if ((name == null) || (name.equals("RP457c Audio"))) {
            communicationType = CommunicationType.AudioJack;
            name = "RP457c Audio";
            logger.debug("[connect] Device name is null; defaulting to AUDIO device [{}]", name);
        } else {
            device = devicesByName.get(name);
            if (device == null) {
                logger.debug("[connect] Unable to find device with name [{}]; aborting connecting attempt.",
                        name);
                notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
                return false;
            }

            communicationType = device.getConnectionType();
        }

        logger.debug("[connect] Attempt connection to device name [{}] w/comm type [{}]", name, communicationType);
        if (communicationType == CommunicationType.AudioJack) {
            final RuaConnectivityHelper helper = this;
            // The state object decides what connecting means in its current state, for example
            // whether a device is already active. The call is therefore queued and made under
            // stateLock.
            mainHandler.post(new Runnable() {
                public void run() {
                    synchronized (stateLock) {
                        state.connectToAudioDevice(helper);
                    }
                }
            });
            return true;
        } else if (communicationType == CommunicationType.Bluetooth) {
            final RuaConnectivityHelper helper = this;
            final Device local_device = device;

            mainHandler.post(new Runnable() {
                public void run() {
                    synchronized (stateLock) {
                        // Bluetooth passes the device's raw name, while USB passes the formatted
                        // friendly name. These match the two kinds of key that handleDeviceFound
                        // stores.
                        state.connectToBluetoothDevice(helper, local_device.getName());
                    }
                }
            });
            return true;
        } else if (communicationType == CommunicationType.Usb) {
            final RuaConnectivityHelper helper = this;
            final Device local_device = device;

            mainHandler.post(new Runnable() {
                public void run() {
                    synchronized (stateLock) {
                        state.connectToUsbDevice(helper, getFriendlyName(local_device));
                    }
                }
            });
            return true;
        } else {
            // Reached when a stored device reports a transport other than the three handled above.
            // Listeners get InvalidOperationParameters, and the method returns false without
            // queuing anything.
            logger.debug("[connect] Unknown connectivity type; aborting connection attempt.");

            Vector<RuaWrapperConnectionListener> listenerSnapshot;
            synchronized (listenersLock) {
                listenerSnapshot = new Vector<RuaWrapperConnectionListener>(listeners);
            }
            for (RuaWrapperConnectionListener listener : listenerSnapshot) {
                listener.onDeviceConnectFailure(RuaWrapperError.GeneralError.InvalidOperationParameters);
            }

            return false;
        }
    }

    /**
     * Wraps the handler with the status handler for the transport the manager currently reports,
     * together with the Command taken from the parameter map. If the map has no Command entry,
     * null is passed.
     */
    public TimeoutResponseHandler createRuaDeviceResponseHandler(DeviceResponseHandler wrappedHandler,
                                                                 Map<Parameter, Object> argAndParams) {
        final TimeoutResponseHandler retval = new TimeoutResponseHandler(wrappedHandler, getDefaultStatusHandler(),
                (Command)argAndParams.get(Parameter.Command));
        return retval;
    }

    /**
     * The state object decides what disconnecting does, so a disconnect requested while already
     * disconnected is its concern. The call only queues the request.
     */
    public void disconnect() {
        logger.debug("RuaConnectivityHelper::disconnect");
        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    state.disconnect(helper);
                }
            }
        });
    }

    /**
     * Only one search runs at a time: when the state is not STOPPED, the listener immediately gets
     * search-done and nothing else happens. STARTING is set under findLock before anything is
     * posted, so a second call is rejected even before the first task runs. The posted task checks
     * again in case stopFind cancelled the search in between.
     */
    public void findDevices(final RuaDeviceFindListener foundListener, final EnumSet<ConnectivityType> connectivityTypes) {
        logger.debug("RuaConnectivityHelper::findDevices");

        synchronized (findLock) {
            if (findDeviceState != FIND_DEVICE_STATE.STOPPED) {
                logger.debug("RuaConnectivityHelper::findDevices one already in progress");
                foundListener.ruaDeviceSearchDone();
                return;
            }

            findDeviceState = FIND_DEVICE_STATE.STARTING;
        }

        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (findLock) {
                    if (findDeviceState == FIND_DEVICE_STATE.STOPPED) {
                        logger.debug("RuaConnectivityHelper::findDevices was canceled so stop search");
                        foundListener.ruaDeviceSearchDone();
                        return;
                    }
                }

                synchronized (stateLock) {
                    ConnectivityType currentActiveType = getConnectivityTypeOfActiveDevice();

                    // Stored before any branch, so the paths that report directly and the state
                    // machine's later callbacks all reach the same listener.
                    setFindListener(foundListener);


                    // Audio counts only when it was requested and a wired headset is detected.
                    // Otherwise AUDIO is removed from the caller's set, and an active audio device
                    // is torn down after switching to the disconnecting state.
                    if (!connectivityTypes.contains(ConnectivityType.AUDIO) || !isAudioJackConnected()) {
                        //audio not available, continue
                        connectivityTypes.remove(ConnectivityType.AUDIO);
                        if (currentActiveType == ConnectivityType.AUDIO) {
                            logger.debug("RuaConnectivityHelper::findDevices - Audio is disabled or not available, disconnecting...");

                            // The state is changed before the device is stopped, so any disconnect
                            // event that results is handled by the audio-disconnecting state.
                            setState(new AudioDisconnectingState());
                            stopActiveDevice();
                        }

                        // If a USB device is already active and USB was requested, that device is
                        // reported as the only result and no new search starts.
                        if (currentActiveType == ConnectivityType.USB) {
                            if (connectivityTypes.contains(ConnectivityType.USB)) {
                                logger.debug("RuaConnectivityHelper::findDevices - Already connected to USB, using current connection.");
                                setFindDeviceState(FIND_DEVICE_STATE.STOPPED);
                                foundListener.ruaDeviceFound(getActiveDeviceFriendlyName(), ConnectivityType.USB);
                                foundListener.ruaDeviceSearchDone();
                                return;
                            }
                        }

                        // searchDevices queues its own task, and findDeviceState stays STARTING
                        // until that task picks a search mode.
                        searchDevices(connectivityTypes);
                        return;
                    } else {
                        // The audio jack is present. An already active audio device is reported at
                        // once. Otherwise the audio device is activated, and the search is handed
                        // to the audio connect-and-find state, without this method signalling
                        // search-done.
                        if (currentActiveType == ConnectivityType.AUDIO) {
                            setFindDeviceState(FIND_DEVICE_STATE.STOPPED);
                            logger.debug("RuaConnectivityHelper::findDevices - Audio is already connected, returning AUDIO connected device");
                            clearDevices();
                            foundListener.ruaDeviceFound("RP457c Audio", ConnectivityType.AUDIO);
                            foundListener.ruaDeviceSearchDone();
                            return;
                        } else {
                            SET_DEVICE_RESULT setDeviceResult = setDevice("RP457c Audio");
                            if (setDeviceResult == SET_DEVICE_RESULT.SUCCEEDED) {
                                logger.debug("RuaConnectivityHelper::findDevices - Successfully activated audio device");
                            } else {
                                logger.debug("RuaConnectivityHelper::findDevices - Tried to activate audio device, but failed");
                                setFindDeviceState(FIND_DEVICE_STATE.STOPPED);
                                foundListener.ruaDeviceSearchDone();
                                return;
                            }

                            // stopFind may have set STOPPED while setDevice ran outside findLock.
                            // In that case the listener is told the search is done, and the method
                            // does not enter the connect-and-find state.
                            if (findDeviceState == FIND_DEVICE_STATE.STOPPED) {
                                foundListener.ruaDeviceSearchDone();
                                return;
                            }

                            setFindDeviceState(FIND_DEVICE_STATE.FINDING_AUDIO_DEVICE);
                            setState(new AudioConnectAndFindDevicesState());
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * The state object decides how to find pairable devices in its current state. This method only
     * queues the call.
     */
    public void findPairableDevices(final RuaDeviceFindListener findListener) {
        logger.debug("RuaConnectivityHelper::findPairableDevices");
        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (stateLock) {
                    state.findPairableDevices(helper, findListener);
                }
            }
        });
    }

    /**
     * Formats whichever device the manager currently holds, so it returns null when the manager
     * holds none.
     */
    public String getActiveDeviceFriendlyName() {
        return getFriendlyName(RuaDeviceManager.getInstance().getDevice());
    }

    public RuaCardReaderConnectionIndicator getCardReaderConnectionIndicator() {
        return cardReaderConnectionIndicator;
    }

    public ConnectivityType getConnectivityTypeOfActiveDevice() {
        ConnectivityType result = ConnectivityType.UNKNOWN;
        if (activeStatusHandler != null) {
            result = activeStatusHandler.getConnectivityType();
        }
        return result;
    }

    /**
     * Reads the version string from the current configuration on every call. Reloading the JSON in
     * activateDeviceType can therefore change the result.
     */
    public String getFenterioConfigVersion() {
        return getRoamConfiguration().getFenterioConfigVersion();
    }

    public void notifyDisconnect() {
        Vector<RuaWrapperConnectionListener> listenerSnapshot;
        synchronized (listenersLock) {
            listenerSnapshot = new Vector<RuaWrapperConnectionListener>(listeners);
        }
        for (RuaWrapperConnectionListener listener : listenerSnapshot) {
            listener.onDeviceDisconnect();
        }
    }

    /**
     * Only tells the manager to disconnect and leaves the state object unchanged. Callers such as
     * findDevices switch state first.
     */
    void stopActiveDevice() {
        RuaDeviceManager.getInstance().disconnect();
    }

    /**
     * The listener always gets pairing-started first, even when the request is then rejected. Only
     * the fixed audio name, compared without case, is accepted. Any other address fails with
     * DeviceNotConnected, and the state object handles what follows for audio.
     */
    public void pair(final String devicePairingAddress, final RuaDevicePairingListener pairingListener) {
        logger.debug("RuaConnectivityHelper::pair, name({})", devicePairingAddress);

        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            public void run() {
                pairingListener.devicePairingStarted();

                if (!"RP457c Audio".equalsIgnoreCase(devicePairingAddress)) {

                    logger.error("RuaConnectivityHelper::pair, not audio device so cannot pair");
                    pairingListener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
                    return;
                }
                synchronized (stateLock) {
                    state.pair(helper, pairingListener);
                }
            }
        });
    }

    public void removeRuaWrapperConnectionListener(RuaWrapperConnectionListener l) {
        synchronized (listenersLock) {
            listeners.remove(l);
        }
    }

    public void setAndroidContext(Context context) {
        this.context = context;
    }

    public SET_DEVICE_RESULT setAudioDevice() {
        return setDevice("RP457c Audio");
    }

    /**
     * The library search is cancelled only when a Bluetooth or USB search is running. In STARTING
     * or audio finding, setting STOPPED is the whole cancel, and the posted tasks check for it.
     * After that the state object gets cancelFind on the handler. onDeviceDiscovered also calls
     * this method after a USB device is accepted.
     */
    public void stopFind() {
        synchronized (findLock) {
            if ((findDeviceState == FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES)
                    || (findDeviceState == FIND_DEVICE_STATE.FINDING_USB_DEVICES)) {
                getDeviceManager().cancelSearch();
            }

            findDeviceState = FIND_DEVICE_STATE.STOPPED;

            final RuaConnectivityHelper helper = this;
            mainHandler.post(new Runnable() {
                public void run() {
                    synchronized (stateLock) {
                        state.cancelFind(helper);
                    }
                }
            });
        }
    }

    /**
     * Picks a handler from the manager's current transport flags, checking Bluetooth first and
     * then USB. Anything else, audio included, uses the audio handler.
     */
    private RuaDeviceStatusHandler getDefaultStatusHandler() {
        RuaDeviceStatusHandler retval = null;
        if (RuaDeviceManager.getInstance().isBluetooth()) {
            retval = bluetoothStatusHandler;
        } else if (RuaDeviceManager.instance.isUsb()) {
            retval = usbStatusHandler;
        } else { // should handle isAudio and any other fringe cases
            retval = audioStatusHandler;
        }

        return retval;
    }

    /**
     * Static entry point used by the bond receiver. It delegates to finishPairing, which drops the
     * call unless a pairing attempt is in progress.
     */
    static void succeedPairing(RuaConnectivityHelper helper, RuaDevicePairingListener pairingListener) {
        helper.finishPairing(pairingListener);
    }

    /**
     * Same wrapping as the other overload, without a Command.
     */
    public TimeoutResponseHandler createRuaDeviceResponseHandler(DeviceResponseHandler wrappedHandler) {
        final TimeoutResponseHandler retval = new TimeoutResponseHandler(wrappedHandler, getDefaultStatusHandler());
        return retval;
    }

    DeviceManager getDeviceManager() {
        return RuaDeviceManager.getInstance().getDeviceManager();
    }

    RuaDeviceFindListener getFindListener() {
        return findListener;
    }

    FIND_DEVICE_STATE getFindDeviceState() {
        return findDeviceState;
    }

    Handler getHandler() {
        return mainHandler;
    }

    /**
     * Stores the device under its friendly name, so connect and setDevice can find it later, and
     * then reports that name with the converted transport. If no listener is set, the device is
     * stored but not reported.
     */
    private void handleDeviceFound(Device device) {
        String friendlyName = getFriendlyName(device);

        devicesByName.put(friendlyName, device);

        logger.debug("[handleDeviceIsGood] Conn Type [{}] - Name [{}] - Friendly Name [{}]",
                device.getConnectionType().name(),
                device.getName(),
                friendlyName);

        ConnectivityType connectivityType = convertFromRuaCommunicationType(device.getConnectionType());
        if (findListener != null) {
            findListener.ruaDeviceFound(friendlyName, connectivityType);
        }
    }

    void clearDevices() {
        devicesByName.clear();
    }

    ConnectivitySettings getConnectivitySettings() {
        return null;
    }

    /**
     * Returns the live state object without taking stateLock.
     */
    ConnectivityState getState() {
        return state;
    }

    /**
     * Probes a USB reader before reporting it. The device is activated and connected through a
     * one-off status handler. On connect, the reader's version info is fetched, usbNameFormat is
     * chosen from the hardware type and the device is recorded. The probe connection is then
     * closed and the search completed. The method returns false only when activation fails.
     */
    final boolean handleUsbDevice(final Device device) {
        final String deviceName = device.getName();
        final CommunicationType connectType = device.getConnectionType();
        logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood] Conn Type [{}] - Name [{}]",
                connectType,
                deviceName);

        boolean activated = RuaDeviceManager.getInstance().activateDevice(device);
        if (!activated) {
            logger.warn("[RuaConnectivityHelper.handleUsbDeviceIsGood] failed to activate device [{}] using comm [{}]",
                    deviceName,
                    connectType);
            return false;
        }

        logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood] activated device [{}] using comm [{}]",
                deviceName,
                connectType);
        RuaDeviceStatusHandler handler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.USB);
        handler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            // Signals search-done once and clears findListener. Later triggers, such as the
            // disconnect that follows the probe, then find null and do nothing.
            private void completeSearch() {
                if (null != findListener) {
                    logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                            "completeSearch");
                    findListener.ruaDeviceSearchDone();
                    findListener = null;
                }
            }

            private void scheduleCompleteSearch() {
                // Posted rather than run directly, so completion is queued behind any disconnect
                // posted just before it.
                mainHandler.post(this::completeSearch);
            }

            @Override
            public void onConnected(final ConnectivityType connectivityType) {
                logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                        "onConnected {}", connectivityType);

                mainHandler.post(() -> {
                    RuaDeviceInformation deviceInfo = new RuaDeviceInformation();
                    logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                            "getting device version info");

                    RuaDeviceInformationFactory.getDeviceInformationVersionInfo(false,
                            deviceInfo,
                            RuaConnectivityHelper.this,
                            new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
                                @Override
                                public void ruaDeviceInformationRetrievalFailed(RuaWrapperError errorCode) {
                                    logger.warn("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                                            "ruaDeviceInformationRetrievalFailed");
                                    // When version info cannot be read, the device is not
                                    // recorded. The probe connection is still closed and the
                                    // search ends.
                                    mainHandler.post(() -> RuaDeviceManager.getInstance().disconnect());
                                    scheduleCompleteSearch();
                                }

                                @Override
                                public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation deviceInformation) {
                                    logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                                            "ruaDeviceInformationRetrievalSucceeded");

                                    ReaderVersionInfo readerVersionInfo = deviceInformation.getReaderVersionInfo();
                                    if (null != readerVersionInfo) {
                                        String hType = readerVersionInfo.getHardwareType();
                                        logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                                                "process reader version info - hardware type = [{}]", hType);

                                        // The comparison is made on upper-case text, so a hardware
                                        // type of "mob55x" selects the alternate format. A null or
                                        // non-matching type restores the default format.
                                        if ((hType != null) && hType.toUpperCase().contains("MOB55")) {
                                            usbNameFormat = "MOB55 USB (%s)";
                                        } else {
                                            usbNameFormat = "RP457c USB (%s)";
                                        }

                                        // Recorded only after the format is chosen, so the
                                        // friendly name key uses the format that matches this
                                        // reader.
                                        handleDeviceFound(device);
                                    } else {
                                        logger.warn("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                                                "reader version info is null");
                                    }

                                    // The probe connection is closed even on success, so a found
                                    // USB reader is left disconnected until connect is called.
                                    mainHandler.post(() -> RuaDeviceManager.getInstance().disconnect());
                                    scheduleCompleteSearch();
                                }
                            },
                            getDeviceManager());
                });
            }

            @Override
            public void onDisconnected(ConnectivityType connectivityType) {
                logger.info("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                        "onDisconnected");
                scheduleCompleteSearch();
            }

            @Override
            public void onError(String errorCode, ConnectivityType connectivityType) {
                logger.warn("[RuaConnectivityHelper.handleUsbDeviceIsGood]:: " +
                        "onError - {}", errorCode);
                // Unlike the other paths, completion after an error is posted with a delay of 1000
                // rather than queued at once.
                mainHandler.postDelayed(this::completeSearch, 1000);
            }
        });

        // The one-off handler is used in place of usbStatusHandler, so neither activeStatusHandler
        // nor the state notifier sees the probe connection.
        RuaDeviceManager.instance.initializeActiveManager(handler);
        return true;
    }


    void setFindListener(RuaDeviceFindListener findListener) {
        this.findListener = findListener;
    }

    void setFindDeviceState(FIND_DEVICE_STATE findDeviceState) {
        this.findDeviceState = findDeviceState;
    }

    /**
     * A wired-headset flag stands in for a reader in the jack. The stored context must already be
     * set, and a missing AudioManager counts as not connected.
     */
    boolean isAudioJackConnected() {
        AudioManager audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        return (audioManager != null && audioManager.isWiredHeadsetOn());
    }

    /**
     * True only when the device has a Bluetooth adapter and it is switched on.
     */
    private boolean isBluetoothSearchSupported() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            logger.debug("[isBluetoothDeviceSearchSupported] Device hardware does not support bluetooth.");
            return false;
        } else if (!adapter.isEnabled()) {
            logger.debug("[isBluetoothDeviceSearchSupported] Bluetooth hardware is switched off.");
            return false;
        }

        return true;
    }

    /**
     * Compares the address without case against every bonded device. A null address, no adapter,
     * no bonded devices or a SecurityException, which is logged, all give false.
     */
    private boolean isPaired(String devicePairingAddress) {
        if (devicePairingAddress != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {

                Set<BluetoothDevice> pairedDevices = null;
                try {
                    pairedDevices = adapter.getBondedDevices();
                } catch (SecurityException e) {
                    logger.warn("RuaConnectivityHelper::isPaired exception getting bonded devices - {}",
                            e.getMessage());
                }

                if ((pairedDevices != null) && (!pairedDevices.isEmpty())) {
                    for (BluetoothDevice pairedDevice : pairedDevices) {
                        if (pairedDevice.getAddress().equalsIgnoreCase(devicePairingAddress)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does nothing unless a pairing attempt is in progress, so a bond broadcast outside pairing,
     * or a second outcome, is ignored. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, which is swallowed. The queued task marks the cached device
     * information as no longer pairable, tells the state object, and only then reports success.
     */
    private void finishPairing(final RuaDevicePairingListener pairingListener) {
        synchronized (pairingLock) {
            if (!pairingInProgress) {
                return;
            }

            pairingInProgress = Boolean.FALSE;
        }

        try {
            context.unregisterReceiver(bondStateReceiver);
        } catch (IllegalArgumentException argumentException) {
        }

        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            public void run() {
                // The reader is paired now, so it is no longer capable of pairing
                RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();
                if (null != deviceInformation) {
                    deviceInformation.setCapableOfPairing(false);
                }

                synchronized (stateLock) {
                    state.pairingFinished(helper);
                }

                pairingListener.devicePairingSucceeded();
            }
        });
    }

    /**
     * activeStatusHandler is cleared first, so every failure path leaves no active handler. A
     * non-audio name must be a key in devicesByName, and its transport picks the USB handler or,
     * for anything else, the Bluetooth handler. The audio name, compared without case, activates
     * audio. The shared state notifier is then attached, and the manager is initialized with that
     * handler.
     */
    SET_DEVICE_RESULT setDevice(String deviceName) {
        String friendlyName = deviceName;
        if (friendlyName == null) {
            logger.error("[setDevice] Failed, device name is null.");
            return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
        }

        activeStatusHandler = null;

        if (!"RP457c Audio".equalsIgnoreCase(friendlyName)) {
            Device device = devicesByName.get(friendlyName);
            if (device == null) {
                logger.error("[setDevice] Failed, retrieval by name returned null device.");
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }
            CommunicationType communicationType = device.getConnectionType();

            // The device type is chosen from the name before activation, so the manager matches
            // the reader being activated.
            activateDeviceType(friendlyName);

            if (!RuaDeviceManager.getInstance().activateDevice(device)) {
                logger.error("[setDevice] Failed to activate device [{}] using comm [{}]",
                        device.getName(),
                        communicationType.name());
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }

            if (communicationType == CommunicationType.Usb) {
                activeStatusHandler = usbStatusHandler;
            } else {
                activeStatusHandler = bluetoothStatusHandler;
            }
        } else {
            activateDeviceType(friendlyName);

            if (!RuaDeviceManager.getInstance().activateAudioDevice()) {
                logger.error("[setDevice] Failed to activate audio device.");
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }

            activeStatusHandler = audioStatusHandler;
        }

        activeStatusHandler.addRuaWrapperConnectionListener(getStateNotifier());

        if (!RuaDeviceManager.getInstance().initializeActiveManager(activeStatusHandler)) {
            logger.error("[setDevice] Failed to initialize active manager.");

            activeStatusHandler = null;
            return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
        }
        return SET_DEVICE_RESULT.SUCCEEDED;
    }

    /**
     * A name starting with "MOB", without case, selects MOBY5500, and any other name, including
     * the audio name or null, selects RP450c. The configuration JSON is reloaded only when the
     * manager reports that the type changed.
     */
    private void activateDeviceType(String friendlyName) {
        DeviceType deviceType = DeviceType.RP450c;
        if (friendlyName != null && friendlyName.toUpperCase().startsWith("MOB")) {
            deviceType = DeviceType.MOBY5500;
        }
        if (RuaDeviceManager.getInstance().updateDeviceManager(deviceType)) {
            getRoamConfiguration().reloadJson();
        }
    }

    /**
     * Queues the search. Under findLock it clears old results and ends at once when no types are
     * left or the search was cancelled. Bluetooth is used when it was requested and the adapter is
     * on, and in that case a snapshot of bonded devices is taken for the name check. A
     * Bluetooth-inclusive library search is then started, or a USB-only search when Bluetooth is
     * not used.
     */
    void searchDevices(final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        logger.debug("[doRoamSearchDevices] entering method - searching for types: {}", connectivityTypes);
        final Set<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();
        // A one-element array lets the listener built below read a value that was set after the
        // array was captured.
        final ECLTriState[] isBluetoothSearched = {ECLTriState.UNKNOWN};

        mainHandler.post(new Runnable() {
            public void run() {
                synchronized (findLock) {
                    clearDevices();

                    if ((connectivityTypes == null) || (connectivityTypes.isEmpty())) {
                        logger.debug("[doRoamSearchDevices] No connectivity types specified, ending search.");
                        // With no types left there is nothing to search, so the state is reset
                        // before the listener gets search-done.
                        findDeviceState = FIND_DEVICE_STATE.STOPPED;

                        findListener.ruaDeviceSearchDone();
                        return;
                    } else if (findDeviceState == FIND_DEVICE_STATE.STOPPED) {
                        // STOPPED here means stopFind ran before this task. The state is already
                        // STOPPED, so only the listener needs to be told.
                        logger.debug("[doRoamSearchDevices] Search stop requested, ending search.");

                        findListener.ruaDeviceSearchDone();
                        return;
                    }

                    if (connectivityTypes.contains(ConnectivityType.BLUETOOTH)) {
                        // For a request containing only BLUETOOTH, a switched-off adapter ends the
                        // search. For BLUETOOTH plus USB, the search continues for USB only.
                        boolean onlyBluetooth = (connectivityTypes.size() == 1);
                        if (isBluetoothSearchSupported()) {
                            logger.debug("[doRoamSearchDevices] Bluetooth search results will be included.");

                            isBluetoothSearched[0] = ECLTriState.YES;
                        } else {
                            if (onlyBluetooth) {
                                logger.debug("[doRoamSearchDevices] Only Bluetooth requested and not available, ending search");
                                findDeviceState = FIND_DEVICE_STATE.STOPPED;

                                findListener.ruaDeviceSearchDone();
                                return;
                            } else {
                                logger.debug("[doRoamSearchDevices] Bluetooth search results will NOT be included.");

                                isBluetoothSearched[0] = ECLTriState.NO;
                            }
                        }

                        if (isBluetoothSearched[0] == ECLTriState.YES) {
                            logger.debug("[doRoamSearchDevices] Getting bonded Bluetooth devices.");

                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            try {
                                // A SecurityException is logged and leaves the bonded set empty.
                                // Paired-only Bluetooth readers are then discarded as unpaired.
                                bondedDevices.addAll(adapter.getBondedDevices());
                            } catch (SecurityException e) {
                                logger.warn("[doRoamSearchDevices] exception getting bonded devices - {}",
                                        e.getMessage());
                            }
                        }
                    }


                    SearchListener local_searchListener = new SearchListener() {
                        final EnumSet<ConnectivitySettings.ConnectivityType> local_connectivityTypes = connectivityTypes;
                        final ECLTriState[] local_isBluetoothSearched = isBluetoothSearched;
                        final Set<BluetoothDevice> local_bondedDevices = bondedDevices;

                        // Set when a USB probe starts. onDiscoveryComplete then leaves search-done
                        // to the probe's own completion, so the listener is not told twice.
                        volatile boolean foundUsbConnection = false;

                        @Override
                        public void onDeviceDiscovered(final Device device) {
                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Conn Type [{}] - Name [{}]",
                                    device.getConnectionType().name(),
                                    device.getName());

                            // Each discovery is handled on the handler and ignored when the search
                            // was cancelled meanwhile, stopFind included.
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    synchronized (findLock) {
                                        if (findDeviceState == FIND_DEVICE_STATE.STOPPED) {
                                            logger.debug("[doRoamSearchDevices] finding was canceled so ignore device discovered");
                                            return;
                                        }
                                    }

                                    String name = device.getName();
                                    // Audio readers are handled by findDevices through the jack
                                    // check, so a discovered audio device is dropped here.
                                    if (device.getConnectionType() == CommunicationType.AudioJack) {
                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Audio found, but not used here.");
                                        return;
                                    } else if (device.getConnectionType() == CommunicationType.Usb) {
                                        if (!local_connectivityTypes.contains(ConnectivityType.USB)) {
                                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - USB found, but discarding [{}]",
                                                    name);
                                            return;
                                        }
                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - USB found [{}]", name);


                                        // Only the first USB device that activates is probed:
                                        // stopFind then cancels the search, and later discoveries
                                        // see STOPPED. If activation fails, the device is skipped
                                        // and the search continues.
                                        if (handleUsbDevice(device)) {
                                            foundUsbConnection = true;
                                            stopFind();
                                            return;
                                        }
                                    } else if (device.getConnectionType() == CommunicationType.Bluetooth) {
                                        if (local_isBluetoothSearched[0] != ECLTriState.YES) {
                                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth found, but discarding [{}]",
                                                    name);
                                            return;
                                        }

                                        logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth found [{}]",
                                                name);

                                        if (name == null) {
                                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth device is null");
                                            return;
                                        } else if (name.startsWith("POGO") || name.startsWith("RP")) {
                                            for (BluetoothDevice pairedDevice : local_bondedDevices) {
                                                try {
                                                    if (pairedDevice.getName().equalsIgnoreCase(name)) {
                                                        handleDeviceFound(device);
                                                        return;
                                                    }
                                                } catch (SecurityException e) {
                                                    logger.warn("[doRoamSearchDevices] exception getting device name - {}",
                                                            e.getMessage());
                                                }
                                            }
                                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth device not paired [{}]",
                                                    name);
                                            return;
                                        } else if (name.startsWith("MOB")) {
                                            handleDeviceFound(device);
                                            return;
                                        } else {
                                            logger.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth device is not Roam [{}]",
                                                    name);
                                            return;
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDiscoveryComplete() {
                            logger.debug("[doRoamSearchDevices] onDiscoveryComplete");
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    boolean wasFinding = false;
                                    synchronized (findLock) {
                                        if ((findDeviceState == FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES)
                                                || (findDeviceState == FIND_DEVICE_STATE.FINDING_USB_DEVICES)) {
                                            wasFinding = true;
                                        }
                                        findDeviceState = FIND_DEVICE_STATE.STOPPED;
                                    }

                                    logger.debug("[doRoamSearchDevices] onDiscoveryComplete - wasFinding={}", wasFinding);
                                    if ((wasFinding) && (findListener != null) && (!foundUsbConnection)) {
                                        findListener.ruaDeviceSearchDone();
                                        findListener = null;
                                    }
                                }
                            });
                        }
                    };

                    // The FINDING state is set before the library call, so stopFind can cancel a
                    // search that has just started. Without Bluetooth, the second overload limits
                    // the search to USB, and all its numeric arguments are zero.
                    if (isBluetoothSearched[0] == ECLTriState.YES) {
                        findDeviceState = FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES;
                        getDeviceManager().searchDevices(context, Boolean.TRUE, local_searchListener);
                    } else {
                        findDeviceState = FIND_DEVICE_STATE.FINDING_USB_DEVICES;
                        getDeviceManager().searchDevices(context, Boolean.FALSE, Long.valueOf(0), Short.valueOf((short)0), Short.valueOf((short)0), Collections.singletonList(CommunicationType.Usb), local_searchListener);
                    }
                }
            }
        });
    }


    /**
     * Ignored unless a pairing attempt is in progress, like finishPairing. Unlike success, the
     * listener hears about the failure before the state object is told that pairing finished.
     */
    private void failPairing(final RuaDevicePairingListener pairingListener, final RuaWrapperError error) {
        synchronized (pairingLock) {
            if (!pairingInProgress) {
                return;
            }

            pairingInProgress = Boolean.FALSE;
        }

        try {
            context.unregisterReceiver(bondStateReceiver);
        } catch (IllegalArgumentException argumentException) {
        }


        logger.debug("RuaConnectivityHelper::doPairing, on pair failed");

        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            public void run() {
                pairingListener.devicePairingFailed(error);
                synchronized (stateLock) {
                    state.pairingFinished(helper);
                }
            }
        });
    }

    /**
     * pairingInProgress is read and set in one locked step. A concurrent second request fails with
     * PairingInProgress and leaves the first attempt's receiver and listener untouched. The
     * receiver is registered before pairing is requested, so the bond change cannot arrive before
     * anyone is listening.
     */
    void doPairing(final RuaDevicePairingListener pairingListener) {
        logger.debug("RuaConnectivityHelper::doPairing, requesting pairing");

        boolean alreadyPairing;
        synchronized (pairingLock) {
            alreadyPairing = pairingInProgress;
            pairingInProgress = Boolean.TRUE;
        }

        if (alreadyPairing) {
            pairingListener.devicePairingFailed(RuaWrapperError.CommunicationError.PairingInProgress);
            return;
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bondStateReceiver, filter);
        this.pairingListener = pairingListener;

        mainHandler.post(() -> getDeviceManager().requestPairing(new AudioJackPairingListener() {
            @Override
            public void onPairConfirmation(String readerPasskey, String devicePasskey) {
                // The reader's passkey is shown as a toast, and the pairing is confirmed
                // automatically without waiting for the user.
                Toast.makeText(context, "Reader Passkey is " + readerPasskey, Toast.LENGTH_LONG).show();
                getDeviceManager().confirmPairing(Boolean.TRUE);
                logger.debug("RuaConnectivityHelper::doPairing, onPairConfirmation");
            }

            @Override
            public void onPairFailed() {
                logger.debug("RuaConnectivityHelper::doPairing, onPairFailed");
                failPairing(pairingListener, RuaWrapperError.CommunicationError.DeviceFailedToPair);
            }

            @Override
            public void onPairNotSupported() {
                failPairing(pairingListener, RuaWrapperError.CommunicationError.DevicePairingNotSupported);
            }

            // Success is not reported here; it comes only from the BONDED broadcast through
            // finishPairing.
            @Override
            public void onPairSucceeded() {
                // Success is reported by the bond state broadcast
                logger.debug("RuaConnectivityHelper::doPairing, onPairSucceeded called but wait for notification");
            }
        }));
    }

    /**
     * USB devices get usbNameFormat filled with their identifier, and all other devices use their
     * raw name. A null device gives null.
     */
    private String getFriendlyName(Device device) {
        if (device != null) {
            if (device.getConnectionType() == CommunicationType.Usb) {
                return String.format(usbNameFormat, device.getIdentifier());
            } else {
                return device.getName();
            }
        }

        return null;
    }

    void notifyConnectFailure(RuaWrapperError error) {
        Vector<RuaWrapperConnectionListener> listenerSnapshot;
        synchronized (listenersLock) {
            listenerSnapshot = new Vector<RuaWrapperConnectionListener>(listeners);
        }
        for (RuaWrapperConnectionListener listener : listenerSnapshot) {
            listener.onDeviceConnectFailure(error);
        }
    }

    void notifyDeviceConnect(final RuaDeviceInformation deviceInformation) {
        final Vector<RuaWrapperConnectionListener> listenerSnapshot;
        synchronized (listenersLock) {
            listenerSnapshot = new Vector<RuaWrapperConnectionListener>(listeners);
        }
        for (RuaWrapperConnectionListener listener : listenerSnapshot) {
            listener.onDeviceConnect(deviceInformation);
        }
    }

    /**
     * The field is replaced before onExit runs, so during the old state's onExit getState already
     * returns the new state, and onEnter runs after that. stateLock is reentrant, so a handler
     * task that already holds it can call this method.
     */
    void setState(ConnectivityState newState) {
        synchronized (stateLock) {
            logger.debug("RuaConnectivityHelper::setConnectivityState, oldState = {}, newState = {}", state.toString(), newState.toString());
            ConnectivityState oldState = state;
            state = newState;
            oldState.onExit(this);
            state.onEnter(this);
        }
    }

    /**
     * Routes status events into the state machine. A connect sets the indicator and queues
     * state.onConnect. Every error message becomes GeneralError. A disconnect sets the indicator
     * and clears activeStatusHandler at once, before the queued state.onDisconnect, so the active
     * type reads UNKNOWN straight away.
     */
    private DeviceConnectionStatusHandler getStateNotifier() {
        if (stateNotifier == null) {
            final RuaConnectivityHelper helper = this;
            stateNotifier = new DeviceConnectionStatusHandler() {

                @Override
                public void onConnected(final ConnectivityType connectivityType) {
                    logger.debug("RuaConnectivityHelper::getStateNotifier onConnected {}", connectivityType.toString());
                    setCardReaderConnectionIndicator(helper, RuaCardReaderConnectionIndicator.CONNECTED);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            synchronized (stateLock) {
                                state.onConnect(helper, connectivityType);
                            }
                        }
                    });
                }

                @Override
                public void onError(final String errorMessage, final ConnectivityType connectivityType) {
                    logger.debug("RuaConnectivityHelper::getStateNotifier onError, error({}), {}", errorMessage, connectivityType.toString());

                    mainHandler.post(new Runnable() {
                        public void run() {
                            synchronized (stateLock) {
                                state.onError(helper, RuaWrapperError.GeneralError.GeneralError, connectivityType);
                            }
                        }
                    });
                }

                @Override
                public void onDisconnected(final ConnectivityType connectivityType) {
                    logger.debug("RuaConnectivityHelper::getStateNotifier onDisconnected {}", connectivityType.toString());
                    setCardReaderConnectionIndicator(helper, RuaCardReaderConnectionIndicator.DISCONNECTED);
                    activeStatusHandler = null;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            synchronized (stateLock) {
                                state.onDisconnect(helper, connectivityType);
                            }
                        }
                    });
                }
            };
        }

        return stateNotifier;
    }

    RoamConfiguration getRoamConfiguration() {
        return roamConfiguration;
    }

    RuaDevicePairingListener getPairingListener() {
        return pairingListener;
    }

    /**
     * Static so that the notifier, which holds the helper explicitly, can set the private field.
     */
    static void setCardReaderConnectionIndicator(RuaConnectivityHelper helper, RuaCardReaderConnectionIndicator indicator) {
        helper.cardReaderConnectionIndicator = indicator;
    }

}
