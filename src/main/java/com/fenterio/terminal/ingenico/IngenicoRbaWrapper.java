/*
 * Adapts an Ingenico reader, driven through the RBA SDK facade, to the commerce layer's listeners.
 * The constructor initializes the facade with a log sink, a connection callback and a message
 * callback, and throws if that fails. Connecting and disconnecting go through
 * CardReaderConnectionManager, and onConnectionStatus turns the SDK's connection events into
 * connection-listener calls. Configuration, language, volume, reboot-time and key writes go
 * through the configuration helper, and each public operation reports its outcome to the listener
 * set beforehand. Answers pushed by the reader reach onReaderMessage, which parses them into
 * responses, queues them on the shared event handler for transaction flows and passes them to the
 * operation listener.
 */
package com.fenterio.terminal.ingenico;

import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;
import com.fenterio.commerce.BmsInterface;
import com.fenterio.commerce.DeviceUpdateListener;
import com.fenterio.commerce.ECLCardReaderConfiguration;
import com.fenterio.commerce.ECLCardReaderUserInputType;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionProgress;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.WriteConfigurationParameterError;
import com.fenterio.terminal.ingenico.operation.DisplayStringResolver;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAlphaNumericInputOperationListener;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.ResourceEntry;
import com.fenterio.terminal.roam.RuaCardReaderConnectionIndicator;
import com.fenterio.terminal.roam.dto.DeviceStatusInformation;
import com.fenterio.commerce.ECLCommerceStringInterface;
import com.fenterio.commerce.ECLFenterioConfigurationType;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.PlatformInformation;
import com.fenterio.commerce.ECLCardReaderUpdateOperation;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoNumericInputResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.RbaMessageSender;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacValueCalculationOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSessionKeysLoadOperationListener;

import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.network.NetworkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * The Ingenico reader as the commerce side sees it: connects it through CardReaderConnectionManager,
 * reads its device information and configuration, sends its operations through IngenicoOperation,
 * and turns the reader's answers (card read, PIN, signature, form) into calls of the operation
 * listener.
 */
public class IngenicoRbaWrapper {
    private static final Logger logger = LoggerFactory.getLogger(IngenicoRbaWrapper.class);
    /**
     * Static, so every wrapper instance logs under this class name; the SDK's own log lines are
     * routed here as well.
     */
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoRbaWrapper.class.getName());

    private final Connections connections;
    private final Context context;
    private final boolean useSerialBluetoothService;
    private final NetworkManager networkManager;
    /**
     * Obtained from getInstance rather than built per wrapper, so the terminal configuration and
     * reader model it receives are held outside this object.
     */
    final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    /**
     * Every parsed reader answer is queued here through addResponse, and each flow built by
     * createDefaultTransactionFlow gets this same handler, so flows and the operation listener see
     * the same responses.
     */
    final EventCallbackHandler eventCallbackHandler = new EventCallbackHandler(this);
    /**
     * Volatile and replaceable from any thread; methods copy it into a local before the null
     * check, so a concurrent set to null between the check and the call cannot throw.
     */
    volatile IngenicoRbaWrapperOperationListener operationListener;
    private volatile IngenicoRbaWrapperUpdateListener updateListener;
    private volatile IngenicoRbaWrapperConnectionListener connectionListener;
    private volatile IngenicoRbaWrapperDailyRebootNotificationListener dailyRebootNotificationListener;
    private ECLCommerceStringInterface commerceStringInterface;
    private ConnectivitySettings currentConnectivitySettings;
    private IngenicoDeviceInformation deviceInformation;
    private IngenicoTerminalConfiguration terminalConfiguration;
    /**
     * Stays UNKNOWN until markUpToDate or notifyDeviceKeyUpdateSuccess sets it;
     * clearFenterioConfiguration and prepareForReboot put it back, so the next doDeviceUpdate runs
     * in full instead of returning early.
     */
    ConfigurationState configurationState = ConfigurationState.UNKNOWN;
    /** The last keys update written to the reader. */
    IngenicoKeysUpdateResponse keysUpdateResponse;
    /** Reports the progress of the device update in progress, if any. */
    UpdateProgressReporter updateOperation;
    /**
     * When false, connect's success notice, disconnect, notifyReconnectingIp and
     * onConnectionStatus skip the connection listener; connect's failure notice is sent
     * regardless.
     */
    private volatile boolean allowOutsideConnectionNotifications = true;
    /**
     * Set true before the reboot message is sent and back to false only when that send fails;
     * startConfigureCardReader reads it after rebootDevice to learn whether the reboot began.
     */
    private volatile boolean rebootInProgress;
    /**
     * True after stopConnecting or a disconnect without an imminent reconnect, and cleared by
     * connect; while it is true, disconnectAndConnectPinPad makes no reconnect attempt.
     */
    private volatile boolean disconnectRequested;
    private volatile boolean refreshStatus;
    private String expectedSerialNumber;
    private volatile DeviceUpdateListener deviceUpdateListener;
    private BmsInterface bridgeMaintenanceSystem;
    private Map<String, String> attributesForOS;
    /**
     * Holds the daily reboot notice task; each scheduling cancels the previous notice first, so a
     * new schedule replaces the old one rather than adding a second.
     */
    private final SingleTaskSchedulerManager scheduler = new SingleTaskSchedulerBridge();
    /**
     * Set by readerInitialized and never cleared here; while it is false,
     * scheduleDailyRebootNotice only cancels and schedules nothing.
     */
    private volatile boolean readerInitialized;
    static final String SCHEDULER_NAME = "IngenicoRbaWrapper";
    static final String DAILY_REBOOT_NOTICE_TASK = "dailyRebootNotice";
    /** How long before the daily reboot its listener is told. */
    static final int DAILY_REBOOT_NOTICE_SECONDS = 60;

    /**
     * Initializes the facade shared through its static instance. A non-success result throws
     * IngenicoRbaInitializationException, so a wrapper is never returned without a working SDK.
     */
    public IngenicoRbaWrapper(Connections connections, Context context, boolean useSerialBluetoothService, String logPath,
                              NetworkManager networkManager, String configurationPath) throws IngenicoRbaInitializationException {
        this.connections = connections;
        this.context = context;
        this.useSerialBluetoothService = useSerialBluetoothService;
        this.networkManager = networkManager;
        // The lambda sends connection events to onConnectionStatus, and the anonymous
        // MessageNotification forwards each reader message id to onReaderMessage, which dispatches
        // by answer type.
        ERROR_ID result = RbaOperationFacade.instance.initialize(
                (level, line) -> commerceLogger.debug("[RBA] {}", line),
                this::onConnectionStatus,
                new RbaOperation.MessageNotification() {
                    @Override
                    public void onMessage(MESSAGE_ID messageId) {
                        onReaderMessage(messageId);
                    }
                },
                new PlatformInformation());
        if (result != ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.error("RBA initialization failed: {}", result);
            throw new IngenicoRbaInitializationException();
        }
        // the reader's table answers (unit data, configuration, variables) are read right after each send
        RbaOperationFacade.instance.setProcessMessageSyncMode();
    }

    public static boolean isPlatformAndroid() {
        // This SDK is the Android one (nornelin's platform is Android).
        return true;
    }

    public static String getRBAVersion() {
        return RbaOperationFacade.instance.getVersion();
    }

    /**
     * Serializes the DOM with a default identity Transformer into an in-memory buffer and returns
     * a stream over a copy of its bytes. Any failure is logged and yields null, so callers must
     * handle a null stream.
     */
    public static InputStream transformDocumentToInputStream(Document document) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            commerceLogger.error("failed to transform document", e);
            return null;
        }
    }

    // ---- listeners and settings

    public void setWrapperOperationListener(IngenicoRbaWrapperOperationListener listener) {
        this.operationListener = listener;
    }

    public void setWrapperUpdateListener(IngenicoRbaWrapperUpdateListener listener) {
        this.updateListener = listener;
    }

    public void setWrapperConnectionListener(IngenicoRbaWrapperConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setDailyRebootNotificationListener(IngenicoRbaWrapperDailyRebootNotificationListener listener) {
        this.dailyRebootNotificationListener = listener;
    }

    public void setWrapperDeviceUpdateListener(DeviceUpdateListener listener) {
        this.deviceUpdateListener = listener;
    }

    public void setWrapperBridgeMaintenanceSystem(BmsInterface bridgeMaintenanceSystem) {
        this.bridgeMaintenanceSystem = bridgeMaintenanceSystem;
    }

    public void setAttributesForOS(Map<String, String> attributes) {
        this.attributesForOS = attributes;
    }

    public void setCommerceStringInterface(ECLCommerceStringInterface commerceStringInterface) {
        this.commerceStringInterface = commerceStringInterface;
    }

    public ECLCommerceStringInterface getCommerceStringInterface() {
        return commerceStringInterface;
    }

    /**
     * Looks the key up for the JVM's default locale; a missing string interface and a null lookup
     * result both give defaultValue, e.g. retrieveString("k", "Cancel") with no interface set
     * returns "Cancel".
     */
    public String retrieveString(String key, String defaultValue) {
        String value = commerceStringInterface == null ? null : commerceStringInterface.retrieveString(Locale.getDefault(), key);
        return value == null ? defaultValue : value;
    }

    public void setAllowConnectionNotificationsForOutsideListeners(boolean allow) {
        this.allowOutsideConnectionNotifications = allow;
    }

    public void setConfigurationItem(String setting, Integer value) {
        RbaOperationFacade.instance.setConfigurationItem(setting, value);
    }

    public void setExpectedCardReaderSerialNumber(String serialNumber) {
        this.expectedSerialNumber = serialNumber;
    }

    /**
     * The configuration is kept locally and also passed to the helper; getTerminalConfiguration
     * prefers this local copy and falls back to the helper's only while none was set here.
     */
    public void setTerminalConfiguration(IngenicoTerminalConfiguration configuration) {
        this.terminalConfiguration = configuration;
        configurationHelper.setTerminalConfigurationFromServer(configuration);
    }

    public IngenicoTerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration != null ? terminalConfiguration : configurationHelper.getTerminalConfiguration();
    }

    // ---- connection

    /** Connects the reader the settings name; true once the reader reports the connection. */
    public boolean connect(ConnectivitySettings settings) {
        // Stored before the attempt, so disconnectAndConnectPinPad, isConnectionSecured and
        // notifyReconnectingIp use these settings even if this connect fails.
        currentConnectivitySettings = settings;
        // Clears an earlier stop or disconnect request, so reconnecting through
        // disconnectAndConnectPinPad is allowed again.
        disconnectRequested = false;
        ERROR_ID result = CardReaderConnectionManager.instance.connectCardReader(false, this, settings, connections, configurationHelper);
        if (result != ERROR_ID.RESULT_SUCCESS) {
            IngenicoRbaWrapperConnectionListener listener = connectionListener;
            if (listener != null) {
                // The SDK error is mapped to a wrapper error for the listener; this notice is not
                // gated by allowOutsideConnectionNotifications, unlike the success notice below.
                listener.onDeviceConnectFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
            }
            return false;
        }
        IngenicoRbaWrapperConnectionListener listener = connectionListener;
        if (listener != null && allowOutsideConnectionNotifications) {
            // getDeviceInformation(true, false) forces a full re-read, which also refreshes the
            // holder and the helper's reader model before the listener receives the information.
            listener.onDeviceConnect(getDeviceInformation(true, false), settings, ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN);
        }
        return true;
    }

    public ConnectivitySettings getCurrentConnectivitySettings() {
        return currentConnectivitySettings;
    }

    public boolean isDeviceConnected() {
        return CardReaderConnectionManager.instance.isConnected();
    }

    public boolean isConnectionSecured() {
        // Also false when no connection was ever attempted, because the settings are then null.
        return currentConnectivitySettings != null && !currentConnectivitySettings.isUnsecuredIPBased();
    }

    public void updateSslConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {
        // Does nothing before the first connect, since there are no settings to update yet.
        if (currentConnectivitySettings != null) {
            currentConnectivitySettings.updateSslConnectionParameters(connectionParameters);
        }
    }

    public void stopConnecting() {
        // Only sets the flag; within this class it is read by disconnectAndConnectPinPad, which
        // then stays idle until the next connect.
        disconnectRequested = true;
    }

    public void disconnect() {
        disconnect(false);
    }

    /** Disconnects the reader; reconnectImminent tells the connection listener another connect follows. */
    public void disconnect(boolean reconnectImminent) {
        // With reconnectImminent true the flag is cleared, so a later disconnectAndConnectPinPad
        // may still reconnect; false blocks it.
        disconnectRequested = !reconnectImminent;
        // The holder is cleared before the disconnect, even if the disconnect then fails, so
        // transaction-flow states stop reading the old reader's information; the wrapper's own
        // cached deviceInformation is kept.
        DeviceInformationHolder.getInstance().setDeviceInformation(null);
        ERROR_ID result = CardReaderConnectionManager.instance.disconnect();
        // The listener is told only when the SDK reports the disconnect succeeded.
        if (result == ERROR_ID.RESULT_SUCCESS) {
            IngenicoRbaWrapperConnectionListener listener = connectionListener;
            if (listener != null && allowOutsideConnectionNotifications) {
                listener.onDeviceDisconnect(reconnectImminent, null);
            }
        }
    }

    /** Connects the reader again after a message found it gone; a reader disconnected on request stays so. */
    public boolean disconnectAndConnectPinPad() {
        // Short-circuits: while disconnectRequested is set, no reconnect is attempted and false is
        // returned; otherwise success depends on the manager's result.
        return !disconnectRequested && CardReaderConnectionManager.instance.disconnectAndConnect(this, currentConnectivitySettings, connections,
                configurationHelper) == ERROR_ID.RESULT_SUCCESS;
    }

    public void notifyReconnectingIp() {
        IngenicoRbaWrapperConnectionListener listener = connectionListener;
        if (listener != null && allowOutsideConnectionNotifications && currentConnectivitySettings != null) {
            listener.uponReconnectingDevice(currentConnectivitySettings.getECLConnectionType());
        }
    }

    private void onConnectionStatus(RBA_API.ConnectionStatus status) {
        // Any status other than CONNECTED is handled as a disconnection.
        if (status == RBA_API.ConnectionStatus.CONNECTED) {
            CardReaderConnectionManager.instance.onConnected();
            return;
        }
        // Read before onDisconnected changes it, so the listener is told only on a change from
        // connected, not on repeated disconnect events.
        boolean wasConnected = CardReaderConnectionManager.instance.isConnected();
        CardReaderConnectionManager.instance.onDisconnected();
        if (currentConnectivitySettings != null) {
            currentConnectivitySettings.handleDisconnected();
        }
        IngenicoRbaWrapperConnectionListener listener = connectionListener;
        if (wasConnected && listener != null && allowOutsideConnectionNotifications) {
            // nothing here connects the reader again, not after a reboot either: the drop is final, so no
            // listener waits on for a reconnect (it would complete an old initialization on the next connect)
            listener.onDeviceDisconnect(false, null);
        }
    }

    // ---- device information and configuration

    public IngenicoDeviceInformation getDeviceInformation(boolean forceResetData, boolean versionInfoOnly) {
        return getDeviceInformationInternal(forceResetData, true, versionInfoOnly);
    }

    /**
     * Returns the cache unless it is empty or forceResetData is set. A fresh read is cached and
     * published to the holder only when it is a full read, so unit-data-only results never replace
     * the cached information. A null read leaves the old cache in place but is still returned. For
     * example, getDeviceInformation(false, true) with an empty cache reads unit data, returns it
     * without caching, and the next call reads again.
     */
    public IngenicoDeviceInformation getDeviceInformationInternal(boolean forceResetData, boolean recovery, boolean loadingUnitDataOnly) {
        if (deviceInformation == null || forceResetData) {
            IngenicoDeviceInformation information = new IngenicoDeviceInformationFactory()
                    .getDeviceInformation(this, recovery, loadingUnitDataOnly, context);
            if (information != null && !loadingUnitDataOnly) {
                deviceInformation = information;
                // the transaction flow's states read it from the holder (signature capture, reader modes, card removal)
                DeviceInformationHolder.getInstance().setDeviceInformation(information);
            }
            if (information != null && information.getDeviceModel() != null) {
                // the model picks the reader's bundle files and its device operations
                configurationHelper.setCardReaderModel(information.getDeviceModel());
            }
            return information;
        }
        return deviceInformation;
    }

    public IngenicoDeviceInformation getDeviceInformationCached() {
        return deviceInformation;
    }

    /** Reads the reader's values of the given settings; a setting the reader has no value for is left out. */
    public Map<ECLFenterioConfigurationType, String> readConfiguration(EnumSet<ECLFenterioConfigurationType> configTypes) {
        // Several parameter types may map to the same commerce type; every parameter type whose
        // commerce type was requested is read.
        EnumSet<IngenicoConfigurationParameterType> parameterTypes = EnumSet.noneOf(IngenicoConfigurationParameterType.class);
        for (IngenicoConfigurationParameterType parameterType : IngenicoConfigurationParameterType.values()) {
            if (configTypes.contains(parameterType.getCommerceConfigurationType())) {
                parameterTypes.add(parameterType);
            }
        }
        Map<ECLFenterioConfigurationType, String> values = new EnumMap<>(ECLFenterioConfigurationType.class);
        for (Map.Entry<IngenicoConfigurationParameterType, String> value : configurationHelper.readConfigurationParameters(this, parameterTypes).entrySet()) {
            if (value.getValue() != null && !value.getValue().isEmpty()) {
                // Null and empty values are dropped, so a missing key means the reader has no
                // value; putIfAbsent keeps the first non-empty value, in the order the helper's
                // map yields entries, for commerce types shared by several parameters.
                values.putIfAbsent(value.getKey().getCommerceConfigurationType(), value.getValue());
            }
        }
        return values;
    }

    public ECLVolumeLevel getVolume() {
        return configurationHelper.getCardReaderVolume(this);
    }

    public void loadSessionKeys(IngenicoSessionKeysLoadRequest request) {
        // Only the overall success or failure reaches the operation listener; the per-key started
        // and success callbacks are ignored. The listener is read when a callback fires, so one
        // replaced during the load receives the result.
        configurationHelper.loadSessionKeys(this, request, new IngenicoSessionKeysLoadOperationListener() {
            @Override
            public void onPinSessionKeyLoadStarted() {
            }

            @Override
            public void onPinSessionKeyLoadSuccess() {
            }

            @Override
            public void onMacSessionKeyLoadStarted() {
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
            }

            @Override
            public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onSessionKeysLoadFailure(error);
                }
            }

            @Override
            public void onSessionKeysLoadSuccess() {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onSessionKeysLoadSuccess();
                }
            }
        });
    }

    public void clearSessionKeys() {
        configurationHelper.clearSessionKeys();
    }

    public ECLLanguageCode getCurrentLanguage() {
        // The reader's language id is read through IngenicoTerminalVariables and converted to a
        // language code.
        return IngenicoTerminalVariables.languageCodeFromId(IngenicoTerminalVariables.getCurrentLanguage(this));
    }

    /** Sets the reader's current language; returns the language in effect (the reader's default when it fails). */
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {
        // A null language is sent as UNSET; the result describes the code the variables helper
        // reports as in effect.
        ECLLanguageCode code = IngenicoTerminalVariables.setCurrentLanguage(this,
                language == null ? ECLLanguageCode.UNSET : language.getLanguageCode());
        return languageInformationOf(code);
    }

    /**
     * Sets the reader's current language back to its default. A reader not connected yet is left
     * alone (its language is UNSET): a message to it would connect it from this thread, beside the
     * connect of its card reader.
     */
    public ECLLanguageInformation resetCurrentLanguage() {
        return languageInformationOf(isDeviceConnected() ? IngenicoTerminalVariables.resetCurrentLanguage(this) : ECLLanguageCode.UNSET);
    }

    /** The language set for a transaction is done with: the reader goes back to its default. */
    public void currentLanguageNotNeededAnymore() {
        // Unlike resetCurrentLanguage, this resets without checking the connection and returns
        // nothing.
        IngenicoTerminalVariables.resetCurrentLanguage(this);
    }

    private ECLLanguageInformation languageInformationOf(ECLLanguageCode code) {
        // Combines the code with the helper's terminal country code and the reader's id for that
        // code; the last field is left null.
        return new ECLLanguageInformation(code, configurationHelper.getTerminalCountryCode(),
                IngenicoTerminalVariables.languageCodeToId(code), null);
    }

    /** Writes the volume; it is done when the reader reads the level back. */
    public void updateVolume(ECLVolumeLevel volumeLevel) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        // Null and UNSET are rejected before anything is written, with the not-supported error.
        if (volumeLevel == null || volumeLevel == ECLVolumeLevel.UNSET) {
            if (listener != null) {
                listener.onUpdateVolumeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateVolumeNotSupportedForDevice));
            }
            return;
        }
        configurationHelper.setCardReaderVolume(this, volumeLevel);
        if (listener != null) {
            // Success is judged by reading the level back and comparing it with the request, so a
            // reader that ignores the write is reported as not supported. Without a listener the
            // read-back is skipped.
            if (configurationHelper.getCardReaderVolume(this) == volumeLevel) {
                listener.onUpdateVolumeComplete();
            } else {
                listener.onUpdateVolumeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdateVolumeNotSupportedForDevice));
            }
        }
    }

    /**
     * The reader checks the TMS for updates when it reboots daily: the window opens at rebootTime
     * and the check may wait up to maxUpdateCheckDelayInMins. A failure is told as the reader's
     * time failure (onUpdateTimeZoneFailed), the callback the card reader waits on.
     */
    public void setTmsUpdateCheckTimeWindow(ECLTime rebootTime, int maxUpdateCheckDelayInMins) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        // Accepts hour 0 to 23, minute 0 to 59 and a delay of at least zero; for example 24:00 or
        // a delay of -1 fails with ECLCardReaderTmsUpdateCheckTimeInvalid and nothing is written.
        if (rebootTime == null || rebootTime.getHour() < 0 || rebootTime.getHour() > 23 || rebootTime.getMinute() < 0
                || rebootTime.getMinute() > 59 || maxUpdateCheckDelayInMins < 0) {
            if (listener != null) {
                listener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderTmsUpdateCheckTimeInvalid));
            }
            return;
        }
        try {
            // The time is formatted as four ASCII digits, "HHMM", whatever the default locale;
            // 3:05 becomes "0305". Parse and runtime failures are both reported below.
            configurationHelper.updateDailyRebootTime(this, String.format(Locale.US, "%02d%02d", rebootTime.getHour(), rebootTime.getMinute()), true, true);
        } catch (java.text.ParseException | RuntimeException e) {
            commerceLogger.error("failed to set the TMS update check time window", e);
            if (listener != null) {
                listener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed));
            }
            return;
        }
        // Rescheduled after a successful write, so the reboot notice follows the new reboot time.
        scheduleDailyRebootNotice();
        if (listener != null) {
            listener.onSetTmsUpdateCheckTimeWindowComplete();
        }
    }

    /** Clears the reader's values of the given settings; the next update writes them again. */
    public void clearFenterioConfiguration(List<ECLFenterioConfigurationType> configTypes) {
        List<IngenicoConfigurationParameter> parameters = new ArrayList<>();
        for (IngenicoConfigurationParameterType parameterType : IngenicoConfigurationParameterType.values()) {
            // Parameter types with no commerce type are skipped, and so is every type when
            // configTypes is null; each selected parameter is written with an empty value.
            if (parameterType.getCommerceConfigurationType() != null && configTypes != null
                    && configTypes.contains(parameterType.getCommerceConfigurationType())) {
                parameters.add(new IngenicoConfigurationParameter(parameterType, ""));
            }
        }
        WriteConfigurationParameterError result = configurationHelper.writeConfigurationParameters(this, true, parameters, true);
        // Reset whatever the write result, so the next doDeviceUpdate runs in full.
        resetConfigurationState();
        IngenicoRbaWrapperOperationListener listener = operationListener;
        if (listener != null) {
            if (result == WriteConfigurationParameterError.Success) {
                listener.onClearFenterioConfigurationCompleted();
            } else {
                listener.onClearFenterioConfigurationFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed));
            }
        }
    }

    public void updateTimeZone(ECLTimeZone timeZone) {
        // Only ParseException is caught and reported; any runtime exception from the helper
        // reaches the caller, and the listener then hears nothing.
        try {
            configurationHelper.updateTerminalTimeZone(this, timeZone);
            IngenicoRbaWrapperOperationListener listener = operationListener;
            if (listener != null) {
                listener.onUpdateTimeZoneComplete();
            }
        } catch (java.text.ParseException e) {
            commerceLogger.error("failed to update the time zone", e);
            IngenicoRbaWrapperOperationListener listener = operationListener;
            if (listener != null) {
                listener.onUpdateTimeZoneFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed));
            }
        }
    }

    /** Asks the reader for its health and reports its status to the operation listener. */
    public void refreshStatus() {
        // A reader that is not connected is reported as RESULT_ERROR_NOT_CONNECTED, and no health
        // message is sent.
        ERROR_ID result = isDeviceConnected()
                ? RbaMessageSender.instance.sendMessage(this, MESSAGE_ID.M08_HEALTH_STAT, null, null)
                : ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        IngenicoRbaWrapperOperationListener listener = operationListener;
        if (listener == null) {
            return;
        }
        if (result != ERROR_ID.RESULT_SUCCESS) {
            listener.onDeviceStatusFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
            return;
        }
        // A successful send is reported as a connected status; no field of the reader's health
        // answer is read here.
        DeviceStatusInformation status = new DeviceStatusInformation();
        status.setConnectionStatus(RuaCardReaderConnectionIndicator.CONNECTED);
        listener.onDeviceStatusCompleted(new IngenicoDeviceStatusResponse(status));
    }

    public void enableRefreshStatus() {
        refreshStatus = true;
    }

    public void resetEncodingOnCardReaderIfNeeded() {
        // Uses the cached information only; without it, or with UTF-8 off, nothing is sent to the
        // reader.
        IngenicoDeviceInformation information = deviceInformation;
        if (information != null && information.isUtf8EncodingEnabled()) {
            configurationHelper.setUseUtf8Encoding(this, true);
        }
    }

    public boolean isUpToDate() {
        return configurationState == ConfigurationState.UP_TO_DATE;
    }

    public void markUpToDate() {
        configurationState = ConfigurationState.UP_TO_DATE;
    }

    public void resetConfigurationState() {
        configurationState = ConfigurationState.UNKNOWN;
    }

    // ---- updates and reboot

    public void notifyDeviceUpdateProgress(int percent, ECLCardReaderUpdateOperation operation) {
        IngenicoRbaWrapperUpdateListener listener = updateListener;
        if (listener != null) {
            listener.onDeviceUpdateProgress(percent, operation);
        }
    }

    public void notifyDeviceKeyUpdateSuccess(ConfigurationState state) {
        // The state is stored before the listener runs, so a listener calling isUpToDate already
        // sees the new state.
        configurationState = state;
        IngenicoRbaWrapperUpdateListener listener = updateListener;
        if (listener != null) {
            listener.onDeviceUpdateSuccess();
        }
    }

    public void notifyDeviceUpdateRebootAfterEmvKeysUpdate() {
        IngenicoRbaWrapperUpdateListener listener = updateListener;
        if (listener != null) {
            listener.onDeviceRebootAfterEMVKeyUpdate();
        }
    }

    public void handleUpdateSuccess() {
        // Marked up to date before notifying, so the listener and any later doDeviceUpdate see the
        // finished state.
        markUpToDate();
        IngenicoRbaWrapperUpdateListener listener = updateListener;
        if (listener != null) {
            listener.onDeviceUpdateSuccess();
        }
    }

    public void failConfigurationUpdate() {
        IngenicoRbaWrapperUpdateListener listener = updateListener;
        if (listener != null) {
            listener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }
    }

    /**
     * Brings the reader's configuration up to date: the reader's information is read again and the
     * terminal configuration's default language written; the update listener hears the outcome.
     */
    public void doDeviceUpdate() {
        IngenicoRbaWrapperUpdateListener listener = updateListener;
        if (!isDeviceConnected()) {
            if (listener != null) {
                listener.onDeviceUpdateFailure(IngenicoRbaWrapperError.CommunicationError.DeviceNotConnected);
            }
            return;
        }
        // An up-to-date reader reports success at once; the device update listener then hears
        // neither started nor completed.
        if (isUpToDate()) {
            handleUpdateSuccess();
            return;
        }
        DeviceUpdateListener deviceListener = deviceUpdateListener;
        if (deviceListener != null) {
            deviceListener.onDeviceUpdateStarted();
        }
        // Forces a full re-read with recovery. A null result fails the update, and the device
        // update listener, already told that the update started, is never told it completed.
        if (getDeviceInformationInternal(true, true, false) == null) {
            failConfigurationUpdate();
            return;
        }
        IngenicoTerminalConfiguration configuration = getTerminalConfiguration();
        // The default language is written only when the configuration has a country code;
        // otherwise the update still succeeds.
        if (configuration != null && configuration.getCountryCode() != null) {
            IngenicoTerminalVariables.setDefaultLanguage(this, configuration.getDefaultLanguageCode(), configuration.getCountryCode());
        }
        handleUpdateSuccess();
        if (deviceListener != null) {
            deviceListener.onDeviceUpdateCompleted();
        }
    }

    /**
     * Writes the reader's connection settings (its configuration file) and reboots it to apply
     * them; the reboot's start ends the job.
     */
    public void startConfigureCardReader(ECLCardReaderConfiguration configuration) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        // Validation runs before anything else, so an invalid configuration fails without a
        // progress notice.
        ECLCommerceError error = ConnectionConfigHelper.validateConnectionType(configuration);
        if (error != null) {
            if (listener != null) {
                listener.onConfigureCardReaderFailed(error);
            }
            return;
        }
        if (listener != null) {
            listener.onConfigureCardReaderProgress(ECLTransactionProgress.CARD_READER_CONFIGURATION_UPDATE_STARTED);
        }
        String fileName = DisplayStringResolver.instance.getConfigFileName();
        // The configuration text is encoded as UTF-8 and deployed as a single file under the
        // resolver's configuration file name, with no deploy listener.
        ResourceEntry entry = new ResourceEntry(fileName, new ByteArrayInputStream(
                ConnectionConfigHelper.toConfigString(configuration).getBytes(StandardCharsets.UTF_8)));
        ERROR_ID result = new FileDeployer().deployFiles(Collections.singletonList(entry), configurationHelper, null);
        if (result != ERROR_ID.RESULT_SUCCESS) {
            if (listener != null) {
                listener.onConfigureCardReaderFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed));
            }
            return;
        }
        rebootDevice();
        // A failed reboot resets rebootInProgress and rebootDevice has already called
        // onRebootDeviceFailure, so the listener receives both failures. Success is signalled only
        // by onRebootDeviceStarting.
        if (!rebootInProgress && listener != null) {
            listener.onConfigureCardReaderFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed));
        }
    }

    /** Writes the EMV public keys (CAPK files) to the reader; the keys' date is kept on it. */
    public void startKeysUpdate(IngenicoKeysUpdateRequest request) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        DeviceOperation deviceOperation = DeviceOperationSelector.INSTANCE.selectDeviceOperation();
        List<ResourceEntry> entries = deviceOperation.composeEmvCapkUpdateStream(request, configurationHelper, listener, this);
        // A null list means the CAPK files could not be composed, which is reported as
        // WriteKeysFileFailed before anything is deployed.
        if (entries == null) {
            if (listener != null) {
                listener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
            }
            return;
        }
        // The reporter is sized by the number of files, so progress follows the files written; it
        // is reachable through updateOperation only while deployFiles runs.
        updateOperation = new UpdateProgressReporter(this, null, EnumSet.of(UpdateType.CONFIG_WRITE), entries.size());
        notifyDeviceUpdateProgress(0, ECLCardReaderUpdateOperation.UPDATING_CONFIGURATION);
        // Cleared so that onKeysUpdateCompleted fires only for a response stored during this
        // deployment, never for one left by an earlier update.
        keysUpdateResponse = null;
        ERROR_ID result = new FileDeployer().deployFiles(entries, configurationHelper,
                new IngenicoKeysUpdateDeployListener(this, request, this));
        updateOperation = null;
        // A failed deployment, or one that stored no response, leads to no listener call here.
        if (result == ERROR_ID.RESULT_SUCCESS && keysUpdateResponse != null && listener != null) {
            listener.onKeysUpdateCompleted(keysUpdateResponse);
        }
    }

    public void setRebootInProgress(boolean rebootInProgress) {
        this.rebootInProgress = rebootInProgress;
    }

    /** The reader drops the connection as it reboots; what is known of it is read again afterwards. */
    public void prepareForReboot() {
        // Clearing the cache, the holder and the state means the next getDeviceInformation reads
        // the reader again and the next doDeviceUpdate runs in full.
        deviceInformation = null;
        DeviceInformationHolder.getInstance().setDeviceInformation(null);
        resetConfigurationState();
    }

    public void rebootDevice() {
        // Set before sending, so the flag is already true while the reboot message is in flight.
        setRebootInProgress(true);
        ERROR_ID result = RbaMessageSender.instance.sendMessageWithRecovery(this, MESSAGE_ID.M97_REBOOT, null, null, false);
        IngenicoRbaWrapperOperationListener listener = operationListener;
        if (result == ERROR_ID.RESULT_SUCCESS) {
            prepareForReboot();
            if (listener != null) {
                listener.onRebootDeviceStarting();
            }
        } else {
            // Cleared only when the send fails; after a successful send it stays true.
            setRebootInProgress(false);
            if (listener != null) {
                listener.onRebootDeviceFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
            }
        }
    }

    /** Puts the reader back in its ready state: a soft reset that clears the line items. */
    public void resetDeviceState() {
        // The result of the soft reset is mapped directly to the success or failure callback.
        ERROR_ID result = new IngenicoOperation(this).performSoftReset(IngenicoSoftResetType.LINE_ITEMS_RESET, null);
        IngenicoRbaWrapperOperationListener listener = operationListener;
        if (listener != null) {
            if (result == ERROR_ID.RESULT_SUCCESS) {
                listener.onResetDeviceStateSuccess();
            } else {
                listener.onResetDeviceStateFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
            }
        }
    }

    // ---- operations outside a transaction

    public void startCardRead(IngenicoCardReadRequest request) {
        DeviceOperationSelector.INSTANCE.selectDeviceOperation().startCardReadInternal(request, this, commerceLogger);
    }

    /**
     * Only failures travel through this listener; card data arrives later as the reader's M23
     * answer, handled by onCardReadAnswer.
     */
    public void startCardReadInternal(IngenicoCardReadRequest request) {
        IngenicoOperation operation = new IngenicoOperation(this);
        operation.setCardReadListener(new com.fenterio.terminal.ingenico.operation.listener.IngenicoCardReadOperationListener() {
            @Override
            public void onCardReadStarted() {
            }

            @Override
            public void onCardReadFailure(IngenicoRbaWrapperError error) {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onCardReadFailure(error);
                }
            }
        });
        operation.startCardRead(request);
    }

    /**
     * Only failures travel through this listener; the PIN block arrives later as the M31 answer,
     * handled by onPinEntryAnswer.
     */
    public void startPinEntry(IngenicoPinEntryRequest request) {
        IngenicoOperation operation = new IngenicoOperation(this);
        operation.setPinEntryListener(new com.fenterio.terminal.ingenico.operation.listener.IngenicoPinEntryOperationListener() {
            @Override
            public void onPinEntryStarted() {
            }

            @Override
            public void onPinEntryFailure(IngenicoRbaWrapperError error) {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onPinEntryFailure(error);
                }
            }
        });
        operation.startPinEntry(request);
    }

    /**
     * Only failures travel through this listener; the signature arrives later as the M20 answer,
     * handled by onSignatureAnswer.
     */
    public void startSignatureCapture() {
        IngenicoOperation operation = new IngenicoOperation(this);
        operation.setSignatureCaptureListener(new com.fenterio.terminal.ingenico.operation.listener.IngenicoSignatureCaptureOperationListener() {
            @Override
            public void onSignatureCaptureStarted() {
            }

            @Override
            public void onSignatureCaptureFailure(IngenicoRbaWrapperError error) {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onSignatureCaptureFailure(error);
                }
            }
        });
        operation.startSignatureCapture(true);
    }

    public void startAmountVerification(IngenicoAmountVerificationRequest request) {
        // The listener current at call time goes to the operation. Only RESULT_ERROR is reported
        // here, as InvalidOperationParameters; the customer's answer arrives as M24 through
        // onFormAnswer.
        ERROR_ID result = new IngenicoOperation(this).startAmountVerification(request, operationListener);
        IngenicoRbaWrapperOperationListener listener = operationListener;
        if (result == ERROR_ID.RESULT_ERROR && listener != null) {
            listener.onAmountVerificationFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
        }
    }

    /**
     * On failure, a missing request or message type is reported as MessageTypeNotProvided whatever
     * the SDK error; any other failure reports the mapped SDK error.
     */
    public void showPredefinedMessage(IngenicoShowPredefinedMessageRequest request) {
        ERROR_ID result = new IngenicoOperation(this).showPredefinedMessage(request, operationListener);
        IngenicoRbaWrapperOperationListener listener = operationListener;
        if (listener != null) {
            if (result == ERROR_ID.RESULT_SUCCESS) {
                listener.onShowPredefinedMessageSuccess();
            } else if (request == null || request.getPredefinedMessageType() == null) {
                listener.onShowPredefinedMessageFailure(IngenicoRbaWrapperError.PredefinedMessageError.MessageTypeNotProvided);
            } else {
                listener.onShowPredefinedMessageFailure(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result));
            }
        }
    }

    /** Asks the customer for the input at the reader; the answer comes as onUserInputCompleted. */
    public void startUserInput(ECLCardReaderUserInputType userInputType) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        // Every input type except PHONE_NUMBER fails at once; onUserInputCompleted is called only
        // from onNumericInputAnswer.
        if (userInputType != ECLCardReaderUserInputType.PHONE_NUMBER) {
            if (listener != null) {
                listener.onUserInputFailed(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
            return;
        }
        // a phone number: ten digits
        new IngenicoOperation(this).startPostalCodeInput(new IngenicoAlphaNumericInputOperationListener() {
            @Override
            public void onAlphaNumericInputStarted() {
            }

            @Override
            public void onAlphaNumericInputFailure(IngenicoRbaWrapperError error) {
                IngenicoRbaWrapperOperationListener current = operationListener;
                if (current != null) {
                    current.onUserInputFailed(error);
                }
            }
        });
    }

    public void startMacValueCalculation(IngenicoMacValueCalculationRequest request) {
        // Both the MAC data and a failure go to the operation listener read when the callback
        // fires.
        new IngenicoOperation(this).startMacValueCalculation(request, new IngenicoMacValueCalculationOperationListener() {
            @Override
            public void onMacValueCalculationStarted() {
            }

            @Override
            public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response) {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onMacValueCalculationDataAvailable(response);
                }
            }

            @Override
            public void onMacValueCalculationFailure(IngenicoRbaWrapperError error) {
                IngenicoRbaWrapperOperationListener listener = operationListener;
                if (listener != null) {
                    listener.onMacValueCalculationFailure(error);
                }
            }
        });
    }

    public void cancelRetrieveCardData(ECLGeneralOperationListener listener) {
        DeviceOperationSelector.INSTANCE.selectDeviceOperation().cancelRetrieveCardData(listener, this);
    }

    /** A transaction flow on this reader; its commands run through the wrapper's event handler. */
    public DefaultTransactionFlow createDefaultTransactionFlow() {
        // Each call builds a new flow, but all of them share this wrapper's single event handler.
        DefaultTransactionFlow flow = new DefaultTransactionFlow(eventCallbackHandler);
        flow.setIngenicoRbaWrapper(this);
        return flow;
    }

    // ---- scheduled notifications

    /** The scheduler's tasks of this reader go to this wrapper. */
    public void startScheduledNotificationsForInitializedCardReader() {
        // The listener singleton is pointed at this wrapper before the scheduler starts, so due
        // tasks reach this wrapper's onScheduledTask; the notice is scheduled now only if the
        // reader was already initialized, otherwise readerInitialized schedules it.
        IngenicoSchedulerListener.instance.setWrapper(this);
        scheduler.initializeScheduler(SCHEDULER_NAME, IngenicoSchedulerListener.instance);
        if (readerInitialized) {
            scheduleDailyRebootNotice();
        }
    }

    /** The reader is connected and up to date: its daily reboot is announced from now on. */
    public void readerInitialized() {
        // The flag is set first because scheduleDailyRebootNotice schedules nothing while it is
        // false.
        readerInitialized = true;
        scheduleDailyRebootNotice();
    }

    /** Schedules the notice DAILY_REBOOT_NOTICE_SECONDS before the reader's next daily reboot. */
    void scheduleDailyRebootNotice() {
        scheduleDailyRebootNotice(System.currentTimeMillis());
    }

    /** Schedules the notice of the first daily reboot after the given time. */
    private void scheduleDailyRebootNotice(long after) {
        // Cancelled first, so an uninitialized reader, a disconnected reader or a missing reboot
        // time removes any pending notice without adding a new one.
        scheduler.cancelTask(DAILY_REBOOT_NOTICE_TASK);
        long rebootTime = readerInitialized ? nextDailyRebootMillis(after) : -1;
        if (rebootTime >= 0) {
            // The delay is the time to the reboot minus 60 s, clamped at zero and always measured
            // from now. With a reboot at 03:00:00 and now 02:00:30 it is 3570 - 60 = 3510 s; at
            // 02:59:30 it is 30 - 60, clamped to 0, so the notice fires at once.
            long delaySeconds = (rebootTime - System.currentTimeMillis()) / 1000 - DAILY_REBOOT_NOTICE_SECONDS;
            scheduler.scheduleTask(DAILY_REBOOT_NOTICE_TASK, (int) Math.max(0, delaySeconds));
        }
    }

    /** The time of the reader's first daily reboot after the given time, or -1 when it has none. */
    private long nextDailyRebootMillis(long after) {
        // The reboot time is read only from a connected reader; a disconnected reader counts as
        // having none.
        ECLTime time = isDeviceConnected() ? getDailyRebootTime() : null;
        if (time == null) {
            return -1;
        }
        // In the default time zone, the day of after is set to HH:MM:00.000 and moved forward a
        // day unless that is strictly later. With after at 14:00 and a reboot at 03:00, the result
        // is 03:00 tomorrow; after exactly at 03:00:00.000 also gives tomorrow, so passing a
        // reboot's own time yields the following day's reboot.
        java.util.Calendar reboot = java.util.Calendar.getInstance();
        reboot.setTimeInMillis(after);
        reboot.set(java.util.Calendar.HOUR_OF_DAY, time.getHour());
        reboot.set(java.util.Calendar.MINUTE, time.getMinute());
        reboot.set(java.util.Calendar.SECOND, 0);
        reboot.set(java.util.Calendar.MILLISECOND, 0);
        if (reboot.getTimeInMillis() <= after) {
            reboot.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return reboot.getTimeInMillis();
    }

    /** A task of the scheduler is due (through IngenicoSchedulerListener). */
    void onScheduledTask(String taskName) {
        // Tasks with any other name are ignored.
        if (!DAILY_REBOOT_NOTICE_TASK.equals(taskName)) {
            return;
        }
        // The notice fires about 60 s before the reboot, so recomputing from now still finds
        // today's reboot, e.g. 02:59:00 gives 03:00:00; the listener receives that time in epoch
        // milliseconds.
        long rebootTime = nextDailyRebootMillis(System.currentTimeMillis());
        if (rebootTime < 0) {
            return;
        }
        IngenicoRbaWrapperDailyRebootNotificationListener listener = dailyRebootNotificationListener;
        if (listener != null) {
            listener.onCardReaderWillPerformDailyReboot(rebootTime);
        }
        // the next day's notice
        scheduleDailyRebootNotice(rebootTime);
    }

    /** Writes the reader's daily reboot time ("HHMM"). */
    public void setDailyRebootTime(String rebootTime) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        try {
            // The helper's returned flag is passed to the listener as whether the time changed;
            // the notice is rescheduled before the listener is told.
            boolean changed = configurationHelper.updateDailyRebootTime(this, rebootTime, true, true);
            scheduleDailyRebootNotice();
            if (listener != null) {
                listener.onSetDailyRebootTimeSuccess(changed);
            }
        } catch (java.text.ParseException | RuntimeException e) {
            // Parse errors and runtime exceptions alike are reported as
            // InvalidOperationParameters.
            commerceLogger.error("failed to set the daily reboot time", e);
            if (listener != null) {
                listener.onSetDailyRebootTimeFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
        }
    }

    /** The reader's daily reboot time, or null when it has none that reads as "HHMM". */
    public ECLTime getDailyRebootTime() {
        String value = configurationHelper.getDailyRebootTime(this);
        // Only exactly four digits are accepted: "0315" gives 3:15, while "315", "03:15" or null
        // give null.
        if (value == null || !value.matches("\\d{4}")) {
            return null;
        }
        return new ECLTime(Integer.parseInt(value.substring(0, 2)), Integer.parseInt(value.substring(2)));
    }

    // ---- the reader's answers

    private void onReaderMessage(MESSAGE_ID messageId) {
        IngenicoRbaWrapperOperationListener listener = operationListener;
        // With no operation listener, the answer is dropped without being parsed, so it is not
        // queued on the event handler for transaction flows either.
        if (listener == null) {
            return;
        }
        IngenicoParameterReader reader = new IngenicoParameterReader();
        switch (messageId) {
            case M23_CARD_READ:
                onCardReadAnswer(reader, listener);
                break;
            case M31_PIN_ENTRY:
                onPinEntryAnswer(reader, listener);
                break;
            case M20_SIGNATURE:
                onSignatureAnswer(reader, listener);
                break;
            case M24_FORM_ENTRY:
                onFormAnswer(reader, listener);
                break;
            case M21_NUMERIC_INPUT:
                onNumericInputAnswer(reader, listener);
                break;
            default:
                commerceLogger.debug("[INGENICO] answer {} not handled", messageId);
        }
    }

    private void onCardReadAnswer(IngenicoParameterReader reader, IngenicoRbaWrapperOperationListener listener) {
        // Any exit status other than SUCCESS fails: CANCELLED_ON_DEVICE maps to CancelledOnDevice
        // and every other status, UNKNOWN included, to CardDataInvalid; a failure is not queued on
        // the event handler.
        IngenicoCardReadExitStatus exitStatus = IngenicoCardReadExitStatus.getExitStatusById(reader.getParameter(PARAMETER_ID.P23_RES_EXIT_TYPE));
        if (exitStatus != IngenicoCardReadExitStatus.SUCCESS) {
            listener.onCardReadFailure(exitStatus == IngenicoCardReadExitStatus.CANCELLED_ON_DEVICE
                    ? IngenicoRbaWrapperError.CardReadError.CancelledOnDevice
                    : IngenicoRbaWrapperError.EmvError.CardDataInvalid);
            return;
        }
        IngenicoCardData cardData = new IngenicoCardData();
        cardData.setCardSource(cardSourceOf(reader.getParameter(PARAMETER_ID.P23_RES_CARD_SOURCE)));
        cardData.setTrack1(reader.getParameter(PARAMETER_ID.P23_RES_TRACK1));
        String track2 = reader.getParameter(PARAMETER_ID.P23_RES_TRACK2);
        cardData.setTrack2(track2);
        // track 2: ;PAN=YYMM followed by the service code
        if (track2 != null && track2.indexOf('=') > 0) {
            String pan = track2.substring(track2.startsWith(";") ? 1 : 0, track2.indexOf('='));
            String rest = track2.substring(track2.indexOf('=') + 1);
            cardData.setPan(pan);
            if (rest.length() >= 7) {
                cardData.setExpirationDate(rest.substring(0, 4));
                cardData.setServiceCode(rest.substring(4, 7));
            }
        }
        // an encrypting reader gives its tracks encrypted in track 3: the KSN first, the encrypted data fourth
        String track3 = reader.getParameter(PARAMETER_ID.P23_RES_TRACK3);
        // Any non-empty track 3 marks the card data as encrypted.
        if (track3 != null && !track3.isEmpty()) {
            cardData.setEncrypted(true);
            cardData.setEncryptionKsn(CardDataUtil.firstSegment(track3));
            cardData.setTrackAllEncrypted(CardDataUtil.getFourthSegment(track3));
        }
        IngenicoCardReadResponse response = new IngenicoCardReadResponse(cardData) {
        };
        // a transaction flow hears it through its processor
        eventCallbackHandler.addResponse(response);
        // The response is queued before the listener is called, so a transaction flow already
        // holds it when the listener runs.
        listener.onCardReadDataAvailable(response);
    }

    private static IngenicoCardSource cardSourceOf(String source) {
        // Single-letter source codes; null or any other letter gives UNKNOWN, e.g. "S" gives
        // CHIP_CONTACT and "X" gives UNKNOWN.
        if (source == null) {
            return IngenicoCardSource.UNKNOWN;
        }
        switch (source) {
            case "M":
                return IngenicoCardSource.SWIPE;
            case "H":
                return IngenicoCardSource.MANUAL_ENTRY;
            case "C":
                return IngenicoCardSource.MSD_PROXIMITY;
            case "S":
                return IngenicoCardSource.CHIP_CONTACT;
            default:
                return IngenicoCardSource.UNKNOWN;
        }
    }

    private void onPinEntryAnswer(IngenicoParameterReader reader, IngenicoRbaWrapperOperationListener listener) {
        String status = reader.getParameter(PARAMETER_ID.P31_RES_STATUS);
        // Any status other than "0", null included, is reported as PinLengthTooShort, and nothing
        // is queued on the event handler.
        if (!"0".equals(status)) {
            listener.onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.PinLengthTooShort);
            return;
        }
        IngenicoPinEntryResponse response = new IngenicoPinEntryResponse(
                reader.getParameter(PARAMETER_ID.P31_RES_PIN_DATA), reader.getParameter(PARAMETER_ID.P31_RES_KSN)) {
        };
        // Queued before the listener is told, as with the card read answer.
        eventCallbackHandler.addResponse(response);
        listener.onPinEntryDataAvailable(response);
    }

    private void onSignatureAnswer(IngenicoParameterReader reader, IngenicoRbaWrapperOperationListener listener) {
        String status = reader.getParameter(PARAMETER_ID.P20_RES_STATUS);
        // a transaction flow hears it through its processor (no signature when it was cancelled)
        IngenicoSignatureCaptureResponse response = new IngenicoSignatureCaptureResponse(
                "0".equals(status) ? reader.getParameter(PARAMETER_ID.P20_RES_SIGNATURE_DATA) : null) {
        };
        // Queued even when capture failed, with null signature data, so a waiting transaction flow
        // still learns the outcome.
        eventCallbackHandler.addResponse(response);
        if (!"0".equals(status)) {
            // Any status other than "0", null included, is reported to the listener as a signature
            // cancelled on the device.
            listener.onSignatureCaptureFailure(IngenicoRbaWrapperError.CardReadError.CancelledSignatureOnDevice);
            return;
        }
        listener.onSignatureCaptureDataAvailable(response);
    }

    private void onNumericInputAnswer(IngenicoParameterReader reader, IngenicoRbaWrapperOperationListener listener) {
        // Only exit type "0" counts as entered; the response is queued either way, carrying null
        // input when nothing was entered.
        boolean entered = "0".equals(reader.getParameter(PARAMETER_ID.P21_RES_EXIT_TYPE));
        // a transaction flow hears it through its processor (no input when it was cancelled)
        eventCallbackHandler.addResponse(new IngenicoNumericInputResponse(entered ? reader.getParameter(PARAMETER_ID.P21_RES_INPUT_DATA) : null) {
        });
        if (!entered) {
            listener.onUserInputFailed(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
            return;
        }
        listener.onUserInputCompleted(reader.getParameter(PARAMETER_ID.P21_RES_INPUT_DATA));
    }

    private void onFormAnswer(IngenicoParameterReader reader, IngenicoRbaWrapperOperationListener listener) {
        String key = reader.getParameter(PARAMETER_ID.P24_RES_KEYID);
        // Only a missing key id is a failure, and it is not queued; any key id present is passed
        // on as the answer without being interpreted here.
        if (key == null) {
            listener.onAmountVerificationFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
            return;
        }
        IngenicoAmountVerificationResponse response = new IngenicoAmountVerificationResponse(key) {
        };
        eventCallbackHandler.addResponse(response);
        listener.onAmountVerificationAvailable(response);
    }
}
