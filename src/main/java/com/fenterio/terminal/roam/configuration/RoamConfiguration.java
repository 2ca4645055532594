/*
 * Keeps a card reader's configuration and firmware in step with a per-model RoamConfig.json on the
 * classpath and with a persistent settings store, as one shared instance. The connection callbacks
 * record the reader's identity and reload the JSON, whose sections feed version checks against
 * settings keyed by the reader serial. updateConfiguration runs a chain of asynchronous device
 * calls, each started from the previous response handler: user interface options, contactless
 * options, five DOLs, contact and contactless applications, then public keys, ending in one
 * success or failure callback. updateFirmware runs a similar chain that copies, repackages and
 * installs a firmware image, then uses a Timer to reconnect after the reader reboots.
 * setConnectivityHelper must be called before onConnected or any update, and without setSettings
 * nothing is saved or read back.
 */
package com.fenterio.terminal.roam.configuration;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RuaCapkData;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaPersistentSettingsInterface;
import com.fenterio.terminal.roam.RuaWrapperException;
import com.fenterio.terminal.roam.TimeoutResponseHandler;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.util.ResourceLoader;
import com.fenterio.terminal.roam.util.RoamUtil;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RoamConfiguration {

    private static final CommerceLogger LOGGER = CommerceLogger.getLogger(RoamConfiguration.class);
    /**
     * Listener for the configuration chain, held in a field because the chain goes on inside
     * device callbacks; finishUpdate and onUpdateFailed clear it after notifying, so one run
     * reports once.
     */
    private ConfigurationUpdateListener configurationUpdateListener;
    /**
     * Listener for the firmware chain; it hears onFirmwareInstalled when the image is accepted,
     * then onSuccess or onFailure, after which it is cleared.
     */
    private FirmwareUpdateListener firmwareUpdateListener;
    /**
     * Sections of RoamConfig.json set by reloadJson. ensureJsonLoaded treats a null or empty
     * applicationsJson as "not loaded". firmwareJson stays null when the file has no Firmware
     * section, and the firmware version and file lookups then return null.
     */
    private JSONObject keysTestJson;
    private JSONObject applicationsJson;
    private JSONObject configurationJson;
    private JSONObject firmwareJson;
    private JSONObject keysProdJson;
    /**
     * Reconnect tries after a firmware reboot. Zero means no reconnect is in progress, which
     * onDisconnected and onConnectivityError test before retrying; each timer run adds one, and
     * retryFirmwareReconnect gives up once the count passes 3.
     */
    private int firmwareReconnectAttempts;
    /**
     * Reader serial from onConnected. It prefixes every settings key, e.g. serial "ABC" gives
     * "ABC.Configuration", so installed versions, key dates and sequence numbers are tracked per
     * reader.
     */
    private String serialNumber;
    private String productSerialNumber;
    /**
     * Persistent store for versions, key date, environment and sequence. While it is null, saves
     * and clears only log, and reads return null.
     */
    private RuaPersistentSettingsInterface settings;
    /**
     * Created on demand by scheduleReconnect and cancelled and dropped by
     * resetFirmwareUpdateState, because a cancelled java.util.Timer accepts no new tasks.
     */
    private Timer timer;
    /**
     * Environment reported by the connected reader. PROD and DEV pick the firmware file directly;
     * any other value lets isProduction decide.
     */
    private RoamUtil.DeviceEnvironment deviceEnvironment = RoamUtil.DeviceEnvironment.UNKNOWN;
    /**
     * Chooses KeysProd or KeysTest, is stored as environment "1" or "0" after keys load, and picks
     * the firmware file when the reader environment is neither PROD nor DEV.
     */
    private boolean isProduction = true;
    /**
     * Temporary firmware files of the current firmware update; resetFirmwareUpdateState deletes
     * both and nulls the paths.
     */
    private String firmwareFilePath;
    private String repackagedFirmwarePath;
    /**
     * Firmware version the reader reported at connect. didFirmwareChange compares it with the
     * stored version, finishUpdate saves it, and isFirmwareUpToDate prefers it over the stored
     * value.
     */
    private String appVersion;
    /**
     * Stays CL1 until onConnected derives it from the product serial and app version; it selects
     * the config folder and the track data format for MOBY5500 readers.
     */
    RoamUtil.Moby5500DeviceType moby5500DeviceType = RoamUtil.Moby5500DeviceType.CL1;
    private ReaderVersionInfo readerVersionInfo;
    private String deviceName;
    /**
     * Cache for getEmvCvmLimits; null means the next call rebuilds it, and reloadJson sets it to
     * null so a new file is read again.
     */
    private Map<ECLCardBrand, Long> cvmLimits;
    private ConnectivitySettings.ConnectivityType connectivityType;
    /**
     * Written by the firmware update handler and read in onConnected and the logging callbacks;
     * volatile makes a write from one thread visible to the others.
     */
    private volatile boolean firmwareUpdateRebooting;
    private RuaConnectivityHelper connectivityHelper = null;

    /**
     * Created when the class is initialised; every caller shares this one instance and its state.
     */
    private static final RoamConfiguration instance = new RoamConfiguration();

    public interface ConfigurationUpdateListener {
        void onSuccess();
        void onFailure(RuaWrapperError error);
    }

    /**
     * Adds onFirmwareInstalled, which startFirmwareUpdate calls when the device accepts the image,
     * before the reboot and reconnect that lead to onSuccess.
     */
    public interface FirmwareUpdateListener extends ConfigurationUpdateListener {
        void onFirmwareInstalled();
    }

    // Singleton constructor
    private RoamConfiguration() { }

    public static RoamConfiguration getInstance() { return instance; }

    /**
     * Looked up anew on each call from RuaDeviceManager, so commands go to whatever device manager
     * is current at that moment.
     */
    private ConfigurationManager configurationManager() {
        return RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager();
    }

    public void setConnectivityHelper(RuaConnectivityHelper connectivityHelper) {
        this.connectivityHelper = connectivityHelper;
    }

    /**
     * Constructs config JSON file name based of device type
     */
    private String getConfigJsonPath() {

        // For example a MOBY5500 of type CL3 gives "moby5500-cl3/RoamConfig.json", and any
        // non-MOBY5500 reader that is not CL2 gives "rp457c/RoamConfig.json".
        String folder = getDeviceFolder();

        return folder + "/" + "RoamConfig.json";
    }

    /**
     * Retrieves the device folder based on the type of the device
     */
    private String getDeviceFolder() {

        String folder;
        DeviceType deviceType = RuaDeviceManager.getInstance().getDeviceManager().getType();

        // MOBY5500 readers split by moby5500DeviceType, with CL1 and anything else sharing
        // "moby5500". Every other device type falls to the default branch and splits by the RP457c
        // type from the product serial.
        switch (deviceType) {
            case MOBY5500:
                switch (moby5500DeviceType) {
                    case CL3:
                        folder = "moby5500-cl3";
                        break;
                    case CL1:
                    default:
                        folder = "moby5500";
                        break;
                }
                break;
            default:
                // Derived from productSerialNumber, so the result only reflects the reader once
                // onConnected has stored that serial.
                RoamUtil.RP457cDeviceType rp457cDeviceType = RoamUtil.getRp457cDeviceTypeFromProductSerialNumber(productSerialNumber);
                switch (rp457cDeviceType) {
                    case CL2:
                        folder = "rp457c-cl2";
                        break;
                    default:
                        folder = "rp457c";
                        break;
                }
                break;
        }

        return folder;
    }

    public String getFenterioConfigVersion() {

        // Joins the application and configuration versions from the JSON with a dot: application
        // "12" and configuration "5" give "12.5"; with no application version the result is ".5",
        // and with neither it is "".
        StringBuilder version = new StringBuilder();
        String appVersion = availableApplicationVersion();
        if (appVersion != null) {
            version.append(appVersion);
        }

        String configVersion = availableConfigurationVersion();
        if (configVersion != null) {
            version.append(".");
            version.append(configVersion);
        }

        return version.toString();
    }

    public String getEmvKeyDate() {
        // Read from settings under "<serial>.KeyDate"; null when no key load has recorded a date
        // or the last load cleared it.
        return retrieveSetting(getEmvKeyDateKey());
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public RuaTrackDataFormat getTrackDataFormat() {

        DeviceType deviceType = RuaDeviceManager.getInstance().getDeviceManager().getType();

        // Only a MOBY5500 of type CL1 and an RP450c use EMV; every other reader, including a
        // MOBY5500 CL3, gets EMV_V2.
        if (deviceType == DeviceType.MOBY5500 && moby5500DeviceType == RoamUtil.Moby5500DeviceType.CL1) {
            return RuaTrackDataFormat.EMV;
        } else if (deviceType == DeviceType.RP450c) {
            return RuaTrackDataFormat.EMV;
        } else {
            return RuaTrackDataFormat.EMV_V2;
        }
    }

    public boolean isFirmwareUpToDate() {

        // With no Firmware version in the JSON there is nothing to install, so the reader counts
        // as up to date.
        String versionInFile = availableFirmwareVersion();
        if (versionInFile == null) {
            LOGGER.info("isFirmwareUpToDate: could not find json version so unable to update");
            return true;
        }

        // The version reported by the connected reader wins; the stored version is used only
        // before any connection has supplied one.
        String version = appVersion;
        if (version == null) {
            version = getStoredFirmwareVersion();
        }
        if (version == null) {
            LOGGER.info("isFirmwareUpToDate: no device firmware version so not up to date");
            return false;
        }

        // A one-character version is always treated as out of date, whatever the file holds.
        if (version.length() == 1) {
            return false;
        } else if (version.compareToIgnoreCase(versionInFile) < 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isFirmwareRebooting() {
        return firmwareUpdateRebooting;
    }

    public boolean isProduction() { return isProduction; }

    public void setIsProduction(boolean isProduction) {
        LOGGER.info("setIsProduction {}", isProduction);
        this.isProduction = isProduction;
    }

    public boolean isUpToDate() throws RuaWrapperException {

        // Checks run in this order and the first failing one decides. The application,
        // configuration and key checks throw RuaWrapperException with ModelNotSupported when the
        // JSON lacks their version or date, and that exception leaves this method.
        if (!isFirmwareUpToDate()) {
            LOGGER.info("isUpToDate: Firmware not up to date");
            return false;
        }

        if (!areApplicationsUpToDate()) {
            LOGGER.info("isUpToDate: Apps not up to date");
            return false;
        }

        if (!isConfigurationUpToDate()) {
            LOGGER.info("isUpToDate: DOLs not up to date");
            return false;
        }

        if (!areEmvKeysUpToDate()) {
            LOGGER.info("isUpToDate: keys not up to date");
            return false;
        }

        return true;
    }

    public int nextSequenceNumber() {

        int sequenceNumber = 0;
        // Counter stored as text under "<serial>.Sequence", read, advanced and written back on
        // every call; a stored value that does not parse starts again from 0.
        final String key = String.format("%s.%s", serialNumber, "Sequence");
        String storedValue = retrieveSetting(key);
        if (storedValue != null) {
            try {
                sequenceNumber = Integer.parseInt(storedValue);
            } catch (NumberFormatException e) {
                LOGGER.error("Couldn't parse existing sequence number, resetting to 0");
            }
        }

        // Stored 41 returns 42. Stored Integer.MAX_VALUE - 2 returns Integer.MAX_VALUE - 1, a
        // stored Integer.MAX_VALUE - 1 or any negative value returns 0, so the result stays
        // between 0 and Integer.MAX_VALUE - 1.
        if (sequenceNumber >= 0 && sequenceNumber < Integer.MAX_VALUE - 1) {
            ++sequenceNumber;
        } else {
            sequenceNumber = 0;
        }

        saveSetting(key, String.valueOf(sequenceNumber));

        return sequenceNumber;
    }

    public void reloadJson() {

        // The path depends on the device type, moby5500DeviceType and productSerialNumber, so a
        // reload picks up the folder of the reader connected at that moment.
        final String filename = getConfigJsonPath();
        LOGGER.debug("reloadJson: configJsonFilePath {}", filename);

        JSONObject configJson = loadJsonFile(filename);
        // Dropped before parsing so the next getEmvCvmLimits call reads the applications of the
        // newly loaded file.
        cvmLimits = null;
        if (configJson != null) {
            LOGGER.debug("reloadJson: configJson {}", configJson);
            try {
                // Configuration, KeysTest, KeysProd and Applications are required; getJSONObject
                // throws JSONException for a missing one and the catch below nulls the other
                // sections.
                configurationJson = configJson.getJSONObject("Configuration");
                keysTestJson = configJson.getJSONObject("KeysTest");
                keysProdJson = configJson.getJSONObject("KeysProd");
                applicationsJson = configJson.getJSONObject("Applications");
                // Firmware is optional; without it firmwareJson is null and firmware checks report
                // nothing to install.
                firmwareJson = configJson.has("Firmware") ? configJson.getJSONObject("Firmware") : null;
                // Runs only after every required section parsed, because the DOL lists come from
                // configurationJson.
                loadDOLs();
            } catch (JSONException jsonException) {
                configurationJson = null;
                keysTestJson = null;
                keysProdJson = null;
                firmwareJson = null;
                LOGGER.error("reloadJson: jsonException {}", jsonException.getMessage());
            }
        } else {
            configurationJson = null;
            keysTestJson = null;
            keysProdJson = null;
            firmwareJson = null;
            LOGGER.error("reloadJson: failed to load RoamConfig.json");
        }
    }

    private void loadDOLs() {

        // Each JSON list fills one parameter-set singleton, and updateDOL and updateContactlessDOL
        // later send those same sets: Amount to the amount DOL, ContactOnline to the online DOL,
        // ContactResponse to the response DOL, ContactlessOnline and ContactlessResponse to the
        // contactless DOLs. Changing one side means changing the other.
        JSONObject dolsJson = getJsonObjectValue(configurationJson, "DOLs");

        LOGGER.debug("load Amount");
        JSONArray amount = getJsonArrayValue(dolsJson, "Amount");
        loadDOLsIntoClass(amount, PrimaryParameterSet.getInstance());

        LOGGER.debug("load ContactResponse");
        JSONArray contactResponse = getJsonArrayValue(dolsJson, "ContactResponse");
        loadDOLsIntoClass(contactResponse, ExtendedParameterSet.getInstance());

        LOGGER.debug("load ContactOnline");
        JSONArray contactOnline = getJsonArrayValue(dolsJson, "ContactOnline");
        loadDOLsIntoClass(contactOnline, FallbackParameterSet.getInstance());

        LOGGER.debug("load ContactlessResponse");
        JSONArray contactResponseless = getJsonArrayValue(dolsJson, "ContactlessResponse");
        loadDOLsIntoClass(contactResponseless, TertiaryParameterSet.getInstance());

        LOGGER.debug("load ContactlessOnline");
        JSONArray contactOnlineless = getJsonArrayValue(dolsJson, "ContactlessOnline");
        loadDOLsIntoClass(contactOnlineless, SecondaryParameterSet.getInstance());
    }

    private void loadDOLsIntoClass(JSONArray dol, ParameterSet parameterBase) {

        // A missing list returns before clearing, so the set keeps whatever parameters it held
        // from an earlier load.
        if (dol == null) {
            LOGGER.error("loadDOLsIntoClass: null dol");
            return;
        }

        parameterBase.clearParameters();
        for (int i=0; i<dol.length(); i++ ) {
            String param = null;

            try {
                param = dol.getString(i);
                // Each entry must be the exact name of a Parameter constant; a name that is not
                // one makes valueOf throw IllegalArgumentException, and that entry alone is logged
                // and skipped.
                parameterBase.addParameter(Parameter.valueOf(param));
            } catch (JSONException jsonException) {
                LOGGER.error("loadDOLsIntoClass: jsonException {}", jsonException.getMessage());
            } catch (IllegalArgumentException iae) {
                LOGGER.error("loadDOLsIntoClass: param {} IllegalArgumentException {}", param, iae.getMessage());
            }
        }
    }

    public Map<ECLCardBrand, Long> getEmvCvmLimits() {

        // Returns the cached map when present, so the JSON is parsed once per reloadJson.
        Map<ECLCardBrand, Long> limitMap = cvmLimits;
        if (limitMap != null) {
            return limitMap;
        }

        cvmLimits = new HashMap<>();
        try {
            final Set<ApplicationIdentifier> applicationIdentifierSet = getContactlessApplications();
            for(final ApplicationIdentifier applicationIdentifier : applicationIdentifierSet) {
                String cvmLimitHex = applicationIdentifier.getCVMLimit();
                // The brand comes from the application's RID; two applications of the same brand
                // leave only the limit put last, and set iteration order decides which that is.
                final ECLEmvApplicationProviderRid provider = ECLEmvApplicationProviderRid.getApplicationProviderByRid(applicationIdentifier.getRID());
                final ECLCardBrand eclCardBrand = ECLCardBrand.getCardBrandFromEmvApplicationProvider(provider);
                // CVMLimit is read as hexadecimal, e.g. "00001388" becomes 5000.
                cvmLimits.put(eclCardBrand, Long.parseLong(cvmLimitHex, 16));
            }
        } catch ( final JSONException | NumberFormatException exception) {
            LOGGER.error("retrieveEmvContactlessCvmLimits: exception {}", exception.toString());
        }
        return cvmLimits;
    }

    public String getStoredFirmwareVersion() {
        return retrieveSetting(getFirmwareKey());
    }

    public int getUserInterfaceTimeout() {

        ensureJsonLoaded();

        JSONObject userInterface = getJsonObjectValue(configurationJson, "UserInterface");
        int timeout = getJsonIntValue(userInterface, "Timeout");
        // A missing or zero Timeout reads as 0 and becomes 60.
        if (timeout == 0) {
            timeout = 60;
        }

        return timeout;
    }

    private void ensureJsonLoaded() {

        LOGGER.debug("loadJson");
        // applicationsJson is the only loaded-state marker: a file whose Applications section is
        // empty makes every call reload it.
        if (applicationsJson == null || applicationsJson.length() == 0) {
            reloadJson();
        }
    }

    /**
     * Retrieve the contents of the receiver's serialized file in JSON format
     *
     * @return JSONObject with the parsed file contents
     */
    private JSONObject loadJsonFile(final String filename) {

        // Reads from the classpath. For a missing resource getResourceAsStream returns null, the
        // InputStreamReader constructor throws NullPointerException, and the catch below turns
        // that into a null result, like I/O and parse errors.
        try (final InputStream is = RoamConfiguration.class.getClassLoader().getResourceAsStream(filename)) {
            final BufferedReader sr = new BufferedReader(new InputStreamReader(is));
            final StringBuilder sb = new StringBuilder();

            String line;
            // Lines are joined again with '\n', so the tokener sees the same text apart from line
            // ending style.
            while((line = sr.readLine()) != null) {
                sb.append(line).append('\n');
            }

            final String jsonString = sb.toString();
            final JSONTokener tokener = new JSONTokener(jsonString);

            return new JSONObject(tokener);

        } catch (final IOException ioException) {
            LOGGER.error("loadJson: filename {} ioException {}", filename, ioException.getMessage());
        } catch (final JSONException jsonException) {
            LOGGER.error("loadJson: filename {} jsonException {}", filename, jsonException.getMessage());
        } catch (final NullPointerException npe) {
            LOGGER.error("loadJson: filename {} nullPointerException {}", filename, npe.getMessage());
        }

        return null;
    }

    public void updateConfiguration(final ConfigurationUpdateListener listener) {

        // Stored in the field because every later step reports through
        // configurationUpdateListener; a second call before the first finishes replaces it, and
        // only the newer listener is notified.
        configurationUpdateListener =  listener;

        LOGGER.info("updateConfiguration");

        ensureJsonLoaded();
        // Checked again after ensureJsonLoaded because the reload may have failed; the listener
        // then hears ConfigurationUpdateFailed and no device command is sent.
        if (applicationsJson == null || applicationsJson.length() == 0) {
            configurationUpdateListener.onFailure(RuaWrapperError.DeviceUpdateError.ConfigurationUpdateFailed);
            return;
        }

        updateUserInterfaceOptions();
    }

    public void onDisconnected() {

        LOGGER.debug("disconnected: firmwareUpdateReboot {} firmwareUpdateReconnectAttempts {}",
                firmwareUpdateRebooting, firmwareReconnectAttempts);

        // If we have an active reconnect operation begin reconnect attempts
        if (firmwareReconnectAttempts > 0) {
            retryFirmwareReconnect();
        }
    }

    public void onConnectivityError() {

        LOGGER.debug("connectivityError: firmwareUpdateReboot {} firmwareUpdateReconnectAttempts {}",
                firmwareUpdateRebooting, firmwareReconnectAttempts);

        // If we have an active reconnect operation begin reconnect attempts
        if (firmwareReconnectAttempts > 0) {
            retryFirmwareReconnect();
        }
    }

    public void onConnected(final RuaDeviceInformation deviceInformation) {

        // Identity fields are stored first because reloadJson picks its folder from
        // moby5500DeviceType and productSerialNumber, and the settings keys use serialNumber.
        readerVersionInfo = deviceInformation.getReaderVersionInfo();
        serialNumber = deviceInformation.getSerialNumber();
        appVersion = deviceInformation.getAppVersion();
        productSerialNumber = deviceInformation.getProductSerialNumber();
        deviceEnvironment = deviceInformation.getDeviceEnvironment();
        deviceName = deviceInformation.getDeviceName();
        moby5500DeviceType = RoamUtil.getMoby5500DeviceType(productSerialNumber, appVersion);
        // Dereferences connectivityHelper, so setConnectivityHelper must have been called before
        // any connection.
        connectivityType = connectivityHelper.getConnectivityTypeOfActiveDevice();

        reloadJson();

        // Computed after the reload so the reported version comes from the file matching this
        // reader.
        deviceInformation.setFenterioConfigVersion(getFenterioConfigVersion());

        LOGGER.debug("connected: firmwareVersion {} firmwareUpdateReboot {}",
                appVersion, firmwareUpdateRebooting);

        // A connection while a firmware reboot is pending is the reconnect that completes the
        // firmware update.
        if (firmwareUpdateRebooting) {
            onFirmwareUpdateSucceeded();
        }
    }

    private void updateUserInterfaceOptions() {

        LOGGER.info("updateUserInterfaceOptions");
        // When the installed configuration is current the UI, contactless and DOL steps are
        // skipped and the chain goes straight to applications. A RuaWrapperException from this
        // check leaves the method and no listener callback is made.
        if (isConfigurationUpToDate()) {
            LOGGER.debug("configuration already up to date. go to contact apps");
            updateContactApplications();
            return;
        }

        int timeout;
        LanguageCode merchantLanguageCode;
        boolean ignoreICCInsertsWhenDisabled, automaticBacklight, enableCallCardIssuerMessage, disableProgressScreens, cardholderConfirmsCancellation, displayPINMessageOnLastFailure, disableExceptionHandling, enhancedContactlessDisplay;

        ensureJsonLoaded();

        JSONObject userInterface = getJsonObjectValue(configurationJson, "UserInterface");
        timeout = getJsonIntValue(userInterface, "Timeout");
        try {
            // A name that is not a LanguageCode constant falls back to ENGLISH.
            merchantLanguageCode = LanguageCode.valueOf(getJsonStringValue(userInterface, "MerchantLanguageCode"));
        } catch (IllegalArgumentException ise) {
            merchantLanguageCode = LanguageCode.ENGLISH;
        }

        JSONObject pinpad = getJsonObjectValue(userInterface, "PinPad");
        ignoreICCInsertsWhenDisabled = getJsonBooleanValue(pinpad, "IgnoreICCInsertsWhenDisabled");
        enhancedContactlessDisplay = getJsonBooleanValue(pinpad, "EnhancedContactlessDisplay");
        disableExceptionHandling = getJsonBooleanValue(pinpad, "DisableExceptionHandling");
        displayPINMessageOnLastFailure = getJsonBooleanValue(pinpad, "DisplayPINMessageOnLastFailure");
        cardholderConfirmsCancellation = getJsonBooleanValue(pinpad, "CardholderConfirmsCancellation");
        disableProgressScreens = getJsonBooleanValue(pinpad, "DisableProgressScreens");
        enableCallCardIssuerMessage = getJsonBooleanValue(pinpad, "EnableCallCardIssuerMessage");

        automaticBacklight = getJsonBooleanValue(userInterface, "AutomaticBacklight");

        LOGGER.debug("updateUserInterfaceOptions - start");

        // Pin pad option bit flags
        byte uiOptions = 0;
        // One bit per pin pad option, from 0x01 to 0x40; with only the call-issuer message and
        // hidden progress screens enabled the byte is 0x03.
        uiOptions |= enableCallCardIssuerMessage ? 0x01 : 0x00;
        uiOptions |= disableProgressScreens ? 0x02 : 0x00;
        uiOptions |= cardholderConfirmsCancellation ? 0x04 : 0x00;
        uiOptions |= displayPINMessageOnLastFailure ? 0x08 : 0x00;
        uiOptions |= disableExceptionHandling ? 0x10 : 0x00;
        uiOptions |= enhancedContactlessDisplay ? 0x20 : 0x00;
        uiOptions |= ignoreICCInsertsWhenDisabled ? 0x40 : 0x00;

        // The same JSON Timeout sets the command timeout and the UI timeout; here a missing value
        // reads as 0 and is sent as is.
        configurationManager().setCommandTimeout(timeout);

        // The backlight flag goes as byte 1 or 0. The handler is wrapped by connectivityHelper
        // before being passed to the device.
        configurationManager().setUserInterfaceOptions(timeout, merchantLanguageCode, uiOptions, (byte) (automaticBacklight ? 1 : 0),
                connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                        @Override
                        public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                        }

                        @Override
                        public void onResponse(Map<Parameter, Object> ruaResponse) {
                            LOGGER.debug("done updateUserInterfaceOptions");
                            // Moves on to contactless options without checking the response code,
                            // so a rejected UI setting does not stop the chain.
                            configureContactless();
                        }
                    }));
    }

    private void configureContactless() {

        LOGGER.info("configureContactless");

        boolean isCVMSupported, isAMEXSupported, isMSDSupported, isQVSDCSupported, isMagstripeSupported, isMChipSupported, isEnableCryptogram17, isOnlineCryptogram, isEnableOnline, enableDPASEMV, enableDPASMSR;
        int outcomeDisplayTime;

        LOGGER.debug("configureContactless - start");
        ensureJsonLoaded();

        // Every flag missing from the Contactless section reads as false and
        // ContactlessOutcomeDisplayTime as 0, and those values are sent to the reader.
        JSONObject contactless = getJsonObjectValue(configurationJson, "Contactless");
        isCVMSupported = getJsonBooleanValue(contactless, "IsCVMSupported");
        isAMEXSupported = getJsonBooleanValue(contactless, "IsAMEXSupported");
        isEnableCryptogram17 = getJsonBooleanValue(contactless, "EnableCryptogram17");
        isOnlineCryptogram = getJsonBooleanValue(contactless, "EnableOnlineCryptogram");
        isEnableOnline = getJsonBooleanValue(contactless, "EnableOnline");
        isMagstripeSupported = getJsonBooleanValue(contactless, "EnableMagStripe");
        isMChipSupported = getJsonBooleanValue(contactless, "EnableMagChip");
        isQVSDCSupported = getJsonBooleanValue(contactless, "EnableQVSDC");
        isMSDSupported = getJsonBooleanValue(contactless, "EnableMSD");
        outcomeDisplayTime = getJsonIntValue(contactless, "ContactlessOutcomeDisplayTime");
        enableDPASEMV = getJsonBooleanValue(contactless, "IsDPASEmvSupported");
        enableDPASMSR = getJsonBooleanValue(contactless, "IsDPASMsrSupported");

        configurationManager().configureContactlessTransactionOptions(isCVMSupported, isAMEXSupported,
                isEnableCryptogram17, isOnlineCryptogram, isEnableOnline,
                isMagstripeSupported, isMChipSupported, isQVSDCSupported, isMSDSupported, enableDPASEMV, enableDPASMSR,
                outcomeDisplayTime, connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                        @Override
                        public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                        }

                        @Override
                        public void onResponse(Map<Parameter, Object> ruaResponse) {

                            // The result is only logged; success or failure both lead to
                            // updateDOL.
                            if (isSuccess(ruaResponse)) {
                                LOGGER.debug("configureContactless - success");
                            } else {
                                ErrorCode errorCode = getErrorCode(ruaResponse);
                                LOGGER.error("configureContactless - failed, {}", (errorCode != null ? errorCode.toString() : "null errorCode"));
                            }

                            updateDOL();
                        }
                    }));
    }

    private void updateDOL() {

        LOGGER.info("updateDol - start");
        // Three contact DOLs are sent one after another, each from the previous success handler:
        // amount, then online, then response. Any failure maps the error code through
        // RuaErrorMapper, notifies the listener and stops the chain.
        configurationManager().setAmountDOL(PrimaryParameterSet.getInstance().getParameters(), connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(ProgressMessage progressMessage, String progressInfo) {
            }

            @Override
            public void onResponse(Map<Parameter, Object> ruaResponse) {

                if (isSuccess(ruaResponse)) {
                    LOGGER.debug("updateDol - amount DOL success");

                    // Update contact online DOL
                    configurationManager().setOnlineDOL(FallbackParameterSet.getInstance().getParameters(),
                        connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                        @Override
                        public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                        }

                        @Override
                        public void onResponse(Map<Parameter, Object> ruaResponse) {

                            if (isSuccess(ruaResponse)) {
                                LOGGER.debug("updateDol - online DOL success");

                                // Update contact response DOL
                                configurationManager().setResponseDOL(ExtendedParameterSet.getInstance().getParameters(),
                                    connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                                    @Override
                                    public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                                    }

                                    @Override
                                    public void onResponse(Map<Parameter, Object> ruaResponse) {
                                        if (isSuccess(ruaResponse)) {
                                            LOGGER.debug("updateDol - response DOL success");

                                            updateContactlessDOL();
                                        } else {
                                            ErrorCode errorCode = getErrorCode(ruaResponse);
                                            LOGGER.error("updateDOL - setResponseDOL failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                                            onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                                        }
                                    }
                                }));
                            } else {
                                ErrorCode errorCode = getErrorCode(ruaResponse);
                                LOGGER.error("updateDOL - setOnlineDOL failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                                onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                            }
                        }
                    }));
                }
                else {
                    ErrorCode errorCode = getErrorCode(ruaResponse);
                    LOGGER.error("updateDOL - setAmountDOL failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                    onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                }
            }
        }));
   }

    private void updateContactlessDOL() {

        LOGGER.info("updateContactlessDol");
        // Sends the contactless online DOL, then the contactless response DOL from its success
        // handler; a failure of either ends the chain through onUpdateFailed.
        configurationManager().setContactlessOnlineDOL(SecondaryParameterSet.getInstance().getParameters(), connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(ProgressMessage progressMessage, String progressInfo) {
            }

            @Override
            public void onResponse(Map<Parameter, Object> ruaResponse) {

                if (isSuccess(ruaResponse)) {
                    LOGGER.debug("updateContactlessDol - contactless online DOL success");

                    // Update contactless response DOL
                    configurationManager().setContactlessResponseDOL(TertiaryParameterSet.getInstance().getParameters(), new DeviceResponseHandler() {
                        @Override
                        public void onProgress(ProgressMessage progressMessage, String step) {
                        }

                        @Override
                        public void onResponse(Map<Parameter, Object> ruaResponse) {
                            if (isSuccess(ruaResponse)) {
                                LOGGER.debug("updateContactlessDol - contactless response DOL success");

                                // The configuration version is stored only once all five DOLs are
                                // accepted, so a failure earlier leaves the stored version as it
                                // was and the next check still finds the configuration out of
                                // date.
                                saveConfigurationVersion(RoamConfiguration.this);

                                updateContactApplications();
                            } else {
                                ErrorCode errorCode = getErrorCode(ruaResponse);
                                LOGGER.error("updateContactlessDol - setContactlessResponseDOL failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                                onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                            }
                        }
                    });
                } else {
                    ErrorCode errorCode = getErrorCode(ruaResponse);
                    LOGGER.error("updateContactlessDol - setContactlessOnlineDOL failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                    onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                }
            }
        }));
    }

    static void saveConfigurationVersion(RoamConfiguration roamConfiguration) {
        // Stores the Configuration version from the loaded JSON under "<serial>.Configuration".
        roamConfiguration.saveSetting(roamConfiguration.getConfigurationKey(), roamConfiguration.availableConfigurationVersion());
    }

    private boolean isConfigurationUpToDate() throws RuaWrapperException {

        // Order of checks: no version in the file throws, no stored version or a firmware change
        // means out of date, then the stored and file versions are compared.
        String configVersionInFile = availableConfigurationVersion();
        if (configVersionInFile == null) {
            LOGGER.info("isConfigurationUpToDate: could not find json version so unable to update");
            throw new RuaWrapperException("configVersionInFile was null", RuaWrapperError.DeviceUpdateError.ModelNotSupported);
        }

        String configVersion = retrieveSetting(getConfigurationKey());
        if (configVersion == null) {
            LOGGER.info("isConfigurationUpToDate: no installed config so not up to date");
            return false;
        }

        // The firmware key is written only by finishUpdate, so after a firmware change every
        // section reads out of date until a whole update succeeds.
        if (didFirmwareChange()) {
            LOGGER.info("isConfigurationUpToDate: firmware changed so not up to date");
            return false;
        }


        // String comparison ignoring case: stored "3" against file "4" is below zero and out of
        // date, while an equal or higher stored value counts as current.
        if (configVersion.compareToIgnoreCase(configVersionInFile) < 0) {
            LOGGER.info("isConfigurationUpToDate: newer version available so not up to date");
            return false;
        }

        LOGGER.info("isConfigurationUpToDate: configuration is up to date");
        return true;
    }

    private boolean didFirmwareChange() {
        // Counts as changed when no firmware version is stored or the stored one differs, ignoring
        // case, from the version reported at connect.
        String firmwareVersion = getStoredFirmwareVersion();
        if (firmwareVersion == null) {
            LOGGER.info("didFirmwareChange: no stored value so yes");
            return true;
        }

        if (!firmwareVersion.equalsIgnoreCase(appVersion)) {
            LOGGER.info("didFirmwareChange: different stored value so yes");
            return true;
        }

        return false;
    }

    private boolean isEnvironmentCorrect() {

        // Missing, unparsable or mismatched values all count as the wrong environment, which makes
        // areEmvKeysUpToDate reload the keys.
        String envStr = retrieveSetting(getEnvironmentKey());
        if (envStr == null) {
            return false;
        }

        boolean envSP = false;
        try {
            // saveEnvironmentAndDate writes "1" for production and "0" for test; any other integer
            // reads as test.
            envSP = Integer.parseInt(envStr) == 1;
        } catch (NumberFormatException e) {
            LOGGER.error("couldn't parse environment key, assuming environment is not correct");
            return false;
        }

        return isProduction == envSP;
    }

    private String getEnvironmentKey() {
        // Each key is "<serial>.<name>", so switching readers switches the whole set of stored
        // versions.
        return String.format("%s.%s", serialNumber, "Environment");
    }

    private String getConfigurationKey() {
        return String.format("%s.%s", serialNumber, "Configuration");
    }

    private String getApplicationsKey() {
        return String.format("%s.%s", serialNumber, "Applications");
    }

    private String getEmvKeyDateKey() {
        return String.format("%s.%s", serialNumber, "KeyDate");
    }

    private String getFirmwareKey() {
        return String.format("%s.%s", serialNumber, "Firmware");
    }

    private void updateContactApplications() {

        LOGGER.info("updateContactApplications");
        // Applications out of date: the reader's AID list is cleared, then contact AIDs are
        // submitted, then updateContactlessApplications runs. Up to date: the chain skips to
        // updateKeys.
        if (!areApplicationsUpToDate()) {
            LOGGER.debug("updateContactApplications - start");
            // Cleared before any device command, so an update that stops part way leaves
            // applications marked as not installed and the next check reports them out of date.
            clearSetting(getApplicationsKey());

            try {
                ensureJsonLoaded();
                // Contact entries are all parsed before the device list is cleared, so a JSON
                // error here fails the update while the reader's AIDs are untouched.
                final JSONArray contactApps = applicationsJson.getJSONArray("Contact");
                final Set<ApplicationIdentifier> contactAids = new HashSet<>();

                for (int i = 0; i < contactApps.length(); i++) {
                    ApplicationIdentifier app = parseContactApplication(contactApps.getJSONObject(i));
                    contactAids.add(app);
                }

                configurationManager().clearAIDSList(connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                    @Override
                    public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                    }

                    @Override
                    public void onResponse(Map<Parameter, Object> ruaResponse) {
                        if (isSuccess(ruaResponse)) {

                            LOGGER.debug("updateContactApplications - clear success");

                            final DeviceResponseHandler deviceResponseHandler = new DeviceResponseHandler() {
                                @Override
                                public void onProgress(ProgressMessage progressMessage, String progressInfo) {

                                }

                                @Override
                                public void onResponse(Map<Parameter, Object> ruaResponse) {
                                    if (isSuccess(ruaResponse)) {
                                        LOGGER.debug("updateContactApplications - submitAID success");

                                        updateContactlessApplications();
                                    } else {
                                        ErrorCode errorCode = getErrorCode(ruaResponse);
                                        LOGGER.error("updateContactApplications - submitAIDList failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                                        onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                                    }
                                }
                            };

                            // One element taken from the set decides between the TLV and plain
                            // submit calls, so all contact AIDs are sent the same way.
                            final ApplicationIdentifier contactless = contactAids.iterator().next();
                            if (contactless.getTLVData() != null && !contactless.getTLVData().isEmpty()) {
                                configurationManager().submitAIDWithTLVDataList(contactAids, deviceResponseHandler);
                            } else {
                                configurationManager().submitAIDList(contactAids, deviceResponseHandler);
                            }

                        } else {
                            ErrorCode errorCode = getErrorCode(ruaResponse);
                            LOGGER.error("updateContactApplications - clearAIDList failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                            onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                        }
                    }
                }));
            } catch (final JSONException jsonException) {
                LOGGER.error("updateContactApplications: jsonException {}", jsonException.getMessage());
                onUpdateFailed(RuaWrapperError.DeviceUpdateError.ConfigurationUpdateFailed);
            }
        }
        else {
            LOGGER.debug("apps up to date, go to updateKeys");
            updateKeys();
        }
    }

    private void updateContactlessApplications() {

        LOGGER.debug("updateContactlessApplications");

        LOGGER.debug("updateContactlessApplications - start");

        ensureJsonLoaded();

        try {
            // Parsing can throw JSONException before anything is sent; the catch below then
            // reports ConfigurationUpdateFailed.
            final Set<ApplicationIdentifier> contactlessApps = getContactlessApplications();
            configurationManager().submitContactlessAIDList(contactlessApps, connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                @Override
                public void onProgress(ProgressMessage progressMessage, String progressInfo) {

                }

                @Override
                public void onResponse(Map<Parameter, Object> ruaResponse) {
                    if (isSuccess(ruaResponse)) {
                        LOGGER.debug("updateContactlessApplications - submitContactlessAIDList success");

                        // The applications version is stored only after both contact and
                        // contactless lists are accepted.
                        RoamConfiguration.saveApplicationsVersion(RoamConfiguration.this);

                        updateKeys();
                    }
                    else {
                        ErrorCode errorCode = getErrorCode(ruaResponse);
                        LOGGER.error("updateContactlessApplications - submitContactlessAIDList failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));

                        onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                    }
                }
            }));
        }
        catch (final JSONException jsonException) {
            LOGGER.error("updateContactlessApplications: jsonException {}", jsonException.getMessage());
            onUpdateFailed(RuaWrapperError.DeviceUpdateError.ConfigurationUpdateFailed);
        }
    }

    static void saveApplicationsVersion(RoamConfiguration roamConfiguration) {
        roamConfiguration.saveSetting(roamConfiguration.getApplicationsKey(), roamConfiguration.availableApplicationVersion());
    }

    static void clearEmvKeyDate(RoamConfiguration roamConfiguration) {
        // Removes the stored key date so the keys read as out of date until a key load records a
        // new one.
        roamConfiguration.clearSetting(roamConfiguration.getEmvKeyDateKey());
    }

    private void updateKeys() {

        LOGGER.info("updateKeys");
        // Keys out of date: all public keys are cleared, then the JSON keys are sent one at a time
        // from updateKeyAt(0). Up to date: the update finishes at once.
        if (!areEmvKeysUpToDate()) {
            LOGGER.debug("updateKeys - start");

            configurationManager().clearPublicKeys(connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                @Override
                public void onProgress(ProgressMessage progressMessage, String progressInfo) {

                }

                @Override
                public void onResponse(Map<Parameter, Object> ruaResponse) {

                    // The date is cleared whether or not the clear succeeded, since after a clear
                    // attempt the reader's key set no longer matches the stored date.
                    clearEmvKeyDate(RoamConfiguration.this);

                    if (isSuccess(ruaResponse)) {

                        LOGGER.debug("updateKeys - clear done");
                        updateKeyAt(0);
                    } else {

                        ErrorCode errorCode = getErrorCode(ruaResponse);
                        LOGGER.error("updateKeyAt - clearPublicKeys failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));
                        onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                    }
                }
            }));
        } else {
            LOGGER.debug("keys are up to date, done");

            finishUpdate();
        }
    }

    /**
     * Sends the key at keyIndex and calls itself with the next index from the success handler, so
     * keys go one per round trip and the first rejected key ends the update.
     */
    private void updateKeyAt(final int keyIndex) {
        ensureJsonLoaded();

        JSONObject keysJson;
        try {
            keysJson = getActiveKeysJson();
            final JSONArray keysArray = keysJson.getJSONArray("Public");

            // With three keys, indices 0, 1 and 2 are submitted and index 3 takes the else branch,
            // which records environment and date and finishes.
            if (keyIndex < keysArray.length()) {
                final PublicKey publicKey = parsePublicKey(keysArray.getJSONObject(keyIndex));

                configurationManager().submitPublicKey(publicKey, connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                    @Override
                    public void onProgress(ProgressMessage progressMessage, String progressInfo) {

                    }

                    @Override
                    public void onResponse(Map<Parameter, Object> ruaResponse) {
                        if (isSuccess(ruaResponse)) {
                            updateKeyAt(keyIndex + 1);
                        } else {
                            ErrorCode errorCode = getErrorCode(ruaResponse);
                            LOGGER.error("updateKeyAt - submitPublicKey failed with {}", (errorCode != null ? errorCode.toString() : "null errorCode"));
                            onUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                        }
                    }
                }));

            } else {
                LOGGER.debug("updateKeys - done");
                saveEnvironmentAndDate();
                finishUpdate();
            }
        } catch (final JSONException jsonException) {
            LOGGER.error("updateKeyAt: keyIndex {}, jsonException {}", keyIndex, jsonException.getMessage());
            onUpdateFailed(RuaWrapperError.DeviceUpdateError.ConfigurationUpdateFailed);
        }
    }

    private void saveEnvironmentAndDate() {
        // Recorded only after every key was accepted, so isEnvironmentCorrect matches only a
        // complete load for this environment.
        saveSetting(getEnvironmentKey(), String.valueOf(isProduction ? 1 : 0));
        String date = getJsonStringValue(getActiveKeysJson(), "Date");
        if (date != null) {
            saveEmvKeyDate(date);
        }
    }

    private void finishUpdate() {

        LOGGER.info("updateFinished");

        // Storing the connected firmware version here is what makes didFirmwareChange report false
        // for the next checks.
        saveSetting(getFirmwareKey(), appVersion);

        // The listener is notified once and then dropped, so a later stray callback cannot report
        // the same update again.
        if (configurationUpdateListener != null) {
            configurationUpdateListener.onSuccess();
            configurationUpdateListener = null;
        }
    }

    private void onUpdateFailed(RuaWrapperError error) {

        // Logs and notifies only; settings written by earlier steps are kept.
        LOGGER.error("updateFailed: error {}", error.getCode().name());

        if (configurationUpdateListener != null) {
            configurationUpdateListener.onFailure(error);
            configurationUpdateListener = null;
        }
    }

    public void updateFirmware(final FirmwareUpdateListener firmwareUpdateListener) {

        // Chain of steps: enable firmware update mode, copy the image from the classpath to a
        // temporary file, repackage it, install it, then reconnect after the reboot.
        this.firmwareUpdateListener = firmwareUpdateListener;
        enableFirmwareUpdateMode();
    }

    private void enableFirmwareUpdateMode() {
        LOGGER.debug("Update firmware enableFirmwareUpdateMode starting...");
        RuaDeviceManager.getInstance().getDeviceManager().enableFirmwareUpdateMode(new DeviceResponseHandler() {

            @Override
            public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                LOGGER.debug("Update firmware enableFirmwareUpdateMode progress: {} {}", progressMessage, progressInfo == null ? "" : progressInfo);
            }

            @Override
            public void onResponse(final Map<Parameter, Object> ruaResponse) {

                if (isSuccess(ruaResponse)) {

                    LOGGER.debug("Update firmware enableFirmwareUpdateMode succeeded.");

                    // Runs only when the reader accepted firmware update mode; a refusal maps the
                    // error code and ends the firmware flow through onFirmwareUpdateFailed.
                    prepareFirmwareFile();

                } else {

                    final ErrorCode errorCode = getErrorCode(ruaResponse);
                    LOGGER.error("Update firmware enableFirmwareUpdateMode failed: {}", errorCode);

                    onFirmwareUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                }
            }
        });
    }

    private void prepareFirmwareFile() {

        LOGGER.debug("Update firmware prepareFirmwareFile starting...");

        // The file name comes from the Firmware section (ProdFile or DevFile) and is looked up
        // inside the same device folder as the config JSON.
        String firmwareFilename = availableFirmwareFile();

        if (firmwareFilename != null) {
            String resourcePath = getDeviceFolder() + "/" + firmwareFilename;
            LOGGER.debug("Update firmware file path: {}", resourcePath);

            LOGGER.debug("Update firmware getting firmware InputStream...");
            InputStream in = ResourceLoader.getResourceStream(resourcePath, RoamConfiguration.class);

            if (in != null) {
                LOGGER.debug("Update firmware got firmware InputStream.");
                try (InputStream input = in) {
                    LOGGER.debug("Update firmware creating temp file...");
                    // The temporary name keeps the part of the file name before its last dot as
                    // prefix and ends in ".uns": "reader.bin" becomes "reader", some random
                    // characters, and ".uns" in the system temporary directory.
                    File tmpFile = File.createTempFile(firmwareFilename.substring(0, firmwareFilename.lastIndexOf(".")), ".uns");
                    LOGGER.debug("Update firmware created temp file: {}", tmpFile.getPath());

                    LOGGER.debug("Update firmware copying firmware to temp file...");
                    try (OutputStream out = new FileOutputStream(tmpFile)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1024-byte blocks until read returns a value of 0 or less,
                        // meaning end of stream.
                        while ((read = input.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    LOGGER.debug("Update firmware copied firmware to temp file.");

                    // Repackaging starts only after the output stream is closed by its try block,
                    // so the temporary file is complete.
                    repackageFirmware(tmpFile);

                } catch (IOException ioException) {
                    LOGGER.error("Update firmware failed: exception: ", ioException);
                    onFirmwareUpdateFailed(RuaWrapperError.DeviceUpdateError.FirmwareUpdateFailed);
                }

            } else {
                LOGGER.error("Update firmware failed: unable to access firmware file.");
                onFirmwareUpdateFailed(RuaWrapperError.DeviceUpdateError.FirmwareUpdateFailed);
            }
        } else {
            LOGGER.error("Update firmware failed: unable to access firmware file.");
            onFirmwareUpdateFailed(RuaWrapperError.DeviceUpdateError.FirmwareUpdateFailed);
        }
    }

    private void repackageFirmware(File firmwareUnsFile) {

        LOGGER.debug("Update firmware repackageUnsFile starting...");

        String firmwareFilename = firmwareUnsFile.getName();
        firmwareFilePath = firmwareUnsFile.getAbsolutePath();
        String repackagedFilePath = "REPACKAGED_" + firmwareFilename;
        // The repackaged file sits beside the copy, e.g. "/tmp/reader123.uns" gives
        // "/tmp/REPACKAGED_reader123.uns"; both paths are kept in fields so
        // resetFirmwareUpdateState can delete them.
        repackagedFirmwarePath = firmwareFilePath.replace(firmwareFilename, repackagedFilePath);

        RoamReaderUnifiedAPI.repackageUnsFile(firmwareFilePath, repackagedFirmwarePath, readerVersionInfo, isSuccess -> {

            String updateFile;
            // If repackaging fails the original copied file is installed instead, so the update
            // still goes ahead.
            if (isSuccess) {
                LOGGER.debug("Update firmware repackageUnsFile succeeded.");
                updateFile = repackagedFirmwarePath;
            } else {
                LOGGER.debug("Update firmware repackageUnsFile failed.");
                updateFile = firmwareFilePath;
            }

            startFirmwareUpdate(updateFile);
        });
    }

    private void startFirmwareUpdate(String firmwareUpdateFile) {

        LOGGER.info("Update firmware starting...");
        LOGGER.debug("Update firmware file path - {}", firmwareUpdateFile);

        LOGGER.debug("Clear config verson before firmware update");
        // Clearing the applications version makes the next isUpToDate report applications out of
        // date after the new firmware is in.
        clearSetting(getApplicationsKey());

        RuaDeviceManager.getInstance().getDeviceManager().updateFirmware(firmwareUpdateFile, new DeviceResponseHandler() {

            @Override
            public void onProgress(ProgressMessage progressMessage, String progressInfo) {
                LOGGER.debug("Update firmware progress: {} {}", progressMessage, progressInfo == null ? "" : progressInfo);
            }

            @Override
            public void onResponse(Map<Parameter, Object> ruaResponse) {

                if (isSuccess(ruaResponse)) {

                    LOGGER.info("Update firmware succeeded.");
                    if (firmwareUpdateListener != null) {
                        // Tells the caller the image is installed; the final onSuccess waits for
                        // the reader to reboot and reconnect.
                        firmwareUpdateListener.onFirmwareInstalled();
                    }

                    // rebooting tells onConnected that the next connection completes the update;
                    // the count starts at 0 and each timer run adds one.
                    firmwareUpdateRebooting = true;
                    firmwareReconnectAttempts = 0;

                    LOGGER.info("Update firmware rebooting, waiting to reconnect...");

                    // The first reconnect waits 40 seconds for the reboot; later retries wait 20.
                    scheduleReconnect(40);

                } else {

                    ErrorCode errorCode = getErrorCode(ruaResponse);
                    LOGGER.error("Update firmware failed: {}", errorCode);

                    onFirmwareUpdateFailed(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
                }
            }
        });
    }

    private void scheduleReconnect(int seconds) {

        if (timer == null) {
            timer = new Timer();
        }

        // The delay is given in seconds and passed to Timer.schedule in milliseconds, so 40
        // becomes 40000.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                LOGGER.info("Update firmware reconnecting...");
                // Counted before the attempt, so the first reconnect runs with a count of 1 and
                // disconnect or connectivity callbacks during it retry instead of being ignored.
                ++firmwareReconnectAttempts;
                reconnectAfterReboot();
            }
        }, seconds * 1000);
    }

    private void reconnectAfterReboot() {

        // A USB device is searched for again to obtain its new handle; other devices reconnect by name
        if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {

            // A one-element array lets the anonymous listener store the found address in a
            // variable the enclosing code can read.
            final String[] foundDevice = new String[1];

            connectivityHelper.findDevices(new RuaDeviceFindListener() {
                @Override
                public void ruaDeviceFound(String btAddress, ConnectivitySettings.ConnectivityType connectivityType) {
                    LOGGER.debug("firmwareUpdateReconnectAfterWaitingForReboot device found {} with connection type {}",
                            btAddress, connectivityType);
                    foundDevice[0] = btAddress;
                }

                @Override
                public void ruaDeviceSearchDone() {
                    LOGGER.debug("firmwareUpdateReconnectAfterWaitingForReboot device search done, connecting to device");
                    // A blank address or a failed connect schedules another try; a connection that
                    // works ends the flow through onConnected.
                    if (ECLStringUtil.isNullOrEmpty(foundDevice[0], true) || !connectivityHelper.connect(foundDevice[0].trim())) {
                        retryFirmwareReconnect();
                    }
                }
            }, EnumSet.of(ConnectivitySettings.ConnectivityType.USB));
        } else {
            // Non-USB readers reconnect by the name stored at the last connection.
            if (!connectivityHelper.connect(deviceName)) {
                retryFirmwareReconnect();
            }
        }
    }

    private void retryFirmwareReconnect() {

        LOGGER.debug("Update firmware failed to reconnect on try {}", firmwareReconnectAttempts);

        // Counts 1, 2 and 3 reschedule after 20 seconds; a fourth failed attempt ends the update
        // with TimeOut, so the reader gets four tries spread over at least 100 seconds.
        if (firmwareReconnectAttempts <= 3) {
            int timeout = 20;
            LOGGER.debug("Update firmware reconnect retry in {} seconds", timeout);
            scheduleReconnect(timeout);
        } else {
            LOGGER.debug("Update firmware reconnect retry limit exceeded");
            onFirmwareUpdateFailed(RuaWrapperError.GeneralError.TimeOut);
        }
    }

    private void onFirmwareUpdateSucceeded() {

        LOGGER.info("Update firmware succeeded.");
        // State is reset before the listener runs, so the listener sees no reconnect in progress.
        resetFirmwareUpdateState();
        if (firmwareUpdateListener != null) {
            firmwareUpdateListener.onSuccess();
            firmwareUpdateListener = null;
        }
    }

    private void onFirmwareUpdateFailed(RuaWrapperError error) {

        LOGGER.error("Update firmware failed: {}", error);
        // Timer, counters and temporary files are reset before the listener and the disconnect, so
        // a later firmware update starts clean.
        resetFirmwareUpdateState();
        if (firmwareUpdateListener != null) {
            firmwareUpdateListener.onFailure(error);
            firmwareUpdateListener = null;
        }

        // Disconnect the reader and notify of the disconnection
        RuaDeviceManager.getInstance().disconnect();
        connectivityHelper.notifyDisconnect();
    }

    private void resetFirmwareUpdateState() {
        // Cancelling, purging and nulling the timer ensures scheduleReconnect builds a new Timer
        // next time, since a cancelled one rejects further tasks.
        firmwareUpdateRebooting = false;
        firmwareReconnectAttempts = 0;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer =  null;
        }
        deleteFile(firmwareFilePath);
        deleteFile(repackagedFirmwarePath);
        firmwareFilePath = null;
        repackagedFirmwarePath = null;
    }

    private void deleteFile(final String filePath) {
        // Null or empty paths, as before a firmware update has copied anything, are ignored.
        if (filePath != null && !filePath.isEmpty()) {
            final File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void resetDevice(final TimeoutResponseHandler deviceResponseHandler) {
        final ConfigurationManager configurationManager = configurationManager();
        configurationManager.resetDevice(deviceResponseHandler);
    }

    public void setShutDownModeTime(final int minutes, final TimeoutResponseHandler deviceResponseHandler) {
        final ConfigurationManager configurationManager = configurationManager();
        // The minutes are converted to seconds before sending, so 5 becomes 300.
        configurationManager.setShutDownModeTime(minutes * 60, deviceResponseHandler);
    }

    private void saveEmvKeyDate(String date) {

        // A null date removes the stored date instead of saving it, which makes the keys read as
        // out of date.
        if (date != null) {
            LOGGER.info("updateEmvKeyDate {}", date);
            saveSetting(getEmvKeyDateKey(), date);
        } else {
            LOGGER.info("updateEmvKeyData cleared date");
            clearSetting(getEmvKeyDateKey());
        }
    }

    private ResponseCode getResponseCode(Map<Parameter, Object> response) {

        // A response without a ResponseCode entry yields null, which isSuccess treats as failure.
        ResponseCode responseCode = (ResponseCode) response.get(Parameter.ResponseCode);
        LOGGER.debug("getResponseCode: {}", responseCode);

        return responseCode;
    }

    private ErrorCode getErrorCode(Map<Parameter, Object> response) {

        ErrorCode errorCode = (ErrorCode) response.get(Parameter.ErrorCode);
        LOGGER.debug("getErrorCode: {}", errorCode);

        return errorCode;
    }

    private boolean isSuccess(Map<Parameter, Object> response) {
        // Only an explicit Success counts; a missing or different response code is failure.
        return (getResponseCode(response) == ResponseCode.Success);
    }

    private String availableConfigurationVersion() {

        ensureJsonLoaded();

        // Null when the Configuration section is missing or its Version is absent or neither
        // string nor integer.
        String version = availableVersionForJson(configurationJson);
        LOGGER.debug("availableConfigurationVersion: {}", version != null ? version : "null");

        return version;
    }

    private String availableApplicationVersion() {

        ensureJsonLoaded();

        String version = availableVersionForJson(applicationsJson);
        LOGGER.debug("availableApplicationVersion: {}", version != null ? version : "null");

        return version;
    }

    private boolean areApplicationsUpToDate() throws RuaWrapperException {

        // Same order as the configuration check: no file version throws, no stored version or a
        // firmware change means out of date, then a case-insensitive string comparison decides.
        String configVersionInFile = availableApplicationVersion();
        if (configVersionInFile == null) {
            LOGGER.info("applicationsUpToDate: could not find json version so unable to update");
            throw new RuaWrapperException("configVersionInFile was null", RuaWrapperError.DeviceUpdateError.ModelNotSupported);
        }

        String configVersion = retrieveSetting(getApplicationsKey());
        if (configVersion == null) {
            LOGGER.info("applicationConfigurationUpToDate: no installed config so not up to date");
            return false;
        }

        if (didFirmwareChange()) {
            LOGGER.info("applicationConfigurationUpToDate: firmware changed so not up to date");
            return false;
        }

        return configVersion.compareToIgnoreCase(configVersionInFile) >= 0;
    }

    private String availableFirmwareVersion() {
        try {
            ensureJsonLoaded();
            // A null firmwareJson makes getString throw NullPointerException, which is caught
            // below and returns null.
            String version = firmwareJson.getString("Version");
            LOGGER.debug("availableFirmwareVersion: {}", version);

            return version;
        } catch (NullPointerException npException) {
            LOGGER.error("availableFirmwareVersion: firmwareJson is null");
            return null;
        } catch (JSONException jsonException) {
            LOGGER.error("availableFirmwareVersion: jsonException {}", jsonException.getMessage());
            return null;
        }
    }

    private String availableFirmwareFile() {

        String firmwareFilenameKey;
        // The reader's own environment takes priority over isProduction; only an environment that
        // is neither PROD nor DEV falls back to the flag.
        switch (deviceEnvironment) {
            case PROD:
                firmwareFilenameKey = "ProdFile";
                break;
            case DEV:
                firmwareFilenameKey = "DevFile";
                break;
            default:
                firmwareFilenameKey = isProduction ? "ProdFile" : "DevFile";
                break;
        }

        try {
            ensureJsonLoaded();
            String fileName = firmwareJson.getString(firmwareFilenameKey);
            LOGGER.debug("availableFirmwareFile: {}", fileName);

            return fileName;
        } catch (NullPointerException npException) {
            LOGGER.error("availableFirmwareFile: firmwareJson is null");
            return null;
        } catch (JSONException jsonException) {
            LOGGER.error("availableFirmwareFile: jsonException {}", jsonException.getMessage());
            return null;
        }
    }

    private String availableVersionForJson(JSONObject json) {

        String version = null;

        if (json == null) {
            LOGGER.error("availableVersionForJson: null json object");
            return null;
        }

        try {

            // Version may be a JSON string or integer: "7" and 7 both give "7"; any other type,
            // such as 7.5, yields null.
            Object versionObject = json.get("Version");
            if (versionObject instanceof String) {
                version = (String) versionObject;
            } else if (versionObject instanceof Integer) {
                version = String.valueOf(versionObject);
            }

        } catch (JSONException jsonException) {
            LOGGER.error("availableVersionForJson: jsonException {}", jsonException.getMessage());
        }

        return version;
    }

    private boolean areEmvKeysUpToDate() throws RuaWrapperException {

        // Uses the Date of whichever key section isProduction selects; a missing date throws
        // ModelNotSupported.
        String keyDateInFile = getJsonStringValue(getActiveKeysJson(), "Date");
        if (keyDateInFile == null) {
            LOGGER.info("areEMVKeysUpToDate: could not find json version so unable to update");
            throw new RuaWrapperException("keyDate was null", RuaWrapperError.DeviceUpdateError.ModelNotSupported);
        }

        // Order of checks: no stored date, a firmware change or a different environment each mean
        // out of date before the dates are compared.
        String keyDate = getEmvKeyDate();

        if (keyDate == null) {
            LOGGER.info("areEMVKeysUpToDate: no installed config so not up to date");
            return false;
        }

        if (didFirmwareChange()) {
            LOGGER.info("areEMVKeysUpToDate: firmware changed so not up to date");
            return false;
        }

        if (!isEnvironmentCorrect()) {
            LOGGER.info("areEMVKeysUpToDate: not correct environment so not up to date");
            return false;
        }

        int compare;
        // Both dates use month, day and four-digit year with no separators; a value that fails to
        // parse counts as out of date.
        DateFormat df = new SimpleDateFormat("MMddyyyy", Locale.US);

        try {
            compare = df.parse(keyDate).compareTo(df.parse(keyDateInFile));
        } catch (ParseException pe) {
            LOGGER.error("areEMVKeysUpToDate: parseException, pe {} ", pe.getMessage());
            return false;
        }

        // A stored date equal to or later than the file date counts as current.
        return compare >= 0;
    }

    private void saveSetting(String key, String value) {

        if (settings != null) {
            LOGGER.debug("saveSetting {} to {}", key, value);
            settings.saveSetting(key, value);
        } else {
            LOGGER.debug("settings were not initialized properly, unable to save setting.");
        }
    }

    private String retrieveSetting(String key) {

        String value = null;
        // Blank or null keys are rejected before the store is consulted and read as null.
        if (isValidKey(key)) {

            if (settings != null) {
                String savedValue = settings.retrieveSettingForKey(key);
                value = savedValue;

                LOGGER.debug("retrieveSetting {} : {}", key, value);
            } else {
                LOGGER.debug("settings were not initialized properly, unable to retrieve setting.");
            }
        } else {
            LOGGER.debug("key not valid: {}", key);
        }

        return value;
    }

    private void clearSetting(String key) {

        if (settings != null) {
            LOGGER.debug("removeSetting {}", key);
            settings.clearSettingForKey(key);
        } else {
            LOGGER.debug("settings were not initialized properly, unable to clear setting.");
        }
    }

    private boolean isValidKey(String key) {

        boolean isValid = false;
        if (key != null && !key.trim().isEmpty()) {
            isValid = true;
        }

        return isValid;
    }

    public void setSettings(RuaPersistentSettingsInterface settings) {
        this.settings = settings;
    }

    public void updateKeysWithDate(final String keyDate, final List<RuaCapkData> roamKeyInfoList, final ConfigurationUpdateListener listener) {

        LOGGER.info("update the keys with date: {}", keyDate != null ? keyDate : "null");
        configurationManager().clearPublicKeys(connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {

            @Override
            public void onProgress(final ProgressMessage progressMessage, final String progressInfo) {

            }

            @Override
            public void onResponse(final Map<Parameter, Object> ruaResponse) {
                // The date is cleared first and written again only by submitKeyAt once every key
                // has been tried.
                clearEmvKeyDate(RoamConfiguration.this);
                submitKeyAt(keyDate, roamKeyInfoList, 0, listener);
            }
        }));
    }

    private void submitKeyAt(final String keyDate, final List<RuaCapkData> roamKeyInfoList, final int offset, final ConfigurationUpdateListener configurationUpdateListener) {

        // Keys go one per round trip, each from the previous response handler; when offset reaches
        // the list size the date is saved and the listener hears onSuccess.
        if (offset < roamKeyInfoList.size()) {

            PublicKey publicKey = toPublicKey(roamKeyInfoList.get(offset));

            configurationManager().submitPublicKey(publicKey, connectivityHelper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
                @Override
                public void onProgress(ProgressMessage progressMessage, String progressInfo) {

                }

                @Override
                public void onResponse(Map<Parameter, Object> ruaResponse) {

                    ResponseCode responseCode = getResponseCode(ruaResponse);

                    // A rejected key does not stop the loop but passes a null date onward, and
                    // every later call keeps that null, so with three keys and the second
                    // rejected, the third is still sent and the stored date ends up cleared.
                    if (responseCode != ResponseCode.Success) {
                        LOGGER.error("updateKeys failed but keep going: {}", responseCode.toString());
                        submitKeyAt(null, roamKeyInfoList, offset + 1, configurationUpdateListener);
                    } else {
                        submitKeyAt(keyDate, roamKeyInfoList, offset + 1, configurationUpdateListener);
                    }
                }
            }));
        } else {
            saveEmvKeyDate(keyDate);

            if (configurationUpdateListener != null) {
                configurationUpdateListener.onSuccess();
            }
        }
    }

    private PublicKey toPublicKey(RuaCapkData element) {
        // Copies the five fields of the caller's key data into the device's PublicKey in the same
        // order parsePublicKey uses.
        return new PublicKey(element.getRid(), element.getCaPublicKeyIndex(), element.getCaPublicKey(), element.getExponent(), element.getCheckSum());
    }

    PublicKey parsePublicKey(final JSONObject keyJson) {

        try {
            // All five fields are required strings; any missing one is logged and the method
            // returns null.
            final String rid = keyJson.getString("RID");
            final String index = keyJson.getString("Index");
            final String modulus = keyJson.getString("Key");
            final String exp = keyJson.getString("Exponent");
            final String checksum = keyJson.getString("Checksum");

            return new PublicKey(rid, index, modulus, exp, checksum);
        } catch (JSONException e) {
            LOGGER.error("convertKey: keyJson {} jsonException {}", keyJson.toString(), e.getMessage());
        }

        return null;
    }

    ApplicationIdentifier parseContactApplication(JSONObject appJson) {
        ApplicationIdentifier app = null;

        try {
            final String rid = appJson.getString("RID");
            final String pix = appJson.getString("PIX");
            final String termAppVer = appJson.getString("TerminalAppVersion");
            final String minAppVer = appJson.getString("MinIccAppVersion");
            final String prioIndex = appJson.getString("PriorityIndex");
            final String selFlags = appJson.getString("SelectionFlags");
            // TLV is optional; when it is missing the inner catch leaves it null and the
            // constructor without TLV is used.
            String tlvData = null;
            try {
                tlvData = appJson.getString ("TLV");
            } catch ( final JSONException jsonException ) { }

            app = tlvData == null
                ? new ApplicationIdentifier(rid, pix, termAppVer, minAppVer, prioIndex, selFlags)
                : new ApplicationIdentifier(rid, pix, termAppVer, minAppVer, prioIndex, selFlags, tlvData);
        } catch (JSONException e) {
            LOGGER.error("convertContactAppId: appJson {} jsonException {}", appJson.toString(), e.getMessage());
        }

        return app;
    }

    ApplicationIdentifier parseContactlessApplication(JSONObject appJson) {

        ApplicationIdentifier app = null;

        try {
            // Unlike contact entries every field here, TLV included, is required; a missing one
            // logs and returns null.
            final String rid = appJson.getString("RID");
            final String pix = appJson.getString("PIX");
            final String termAppVer = appJson.getString("TerminalAppVersion");
            final String minAppVer = appJson.getString("MinIccAppVersion");
            final String prioIndex = appJson.getString("PriorityIndex");
            final String selFlags = appJson.getString("SelectionFlags");
            final String cvmLimit  = appJson.getString("CVMLimit");
            final String floorLimit = appJson.getString("FloorLimit");
            final String tlv = appJson.getString("TLV");
            final String termCaps = appJson.getString("TermCaps");
            final String limit = appJson.getString("TxnLimit");

            app = new ApplicationIdentifier(rid, pix, termAppVer, minAppVer, prioIndex, selFlags, floorLimit, cvmLimit,limit, termCaps, tlv);

        } catch (JSONException je) {
            LOGGER.error("convertContactlessAppId: appJson {} jsonException {}", appJson.toString(), je.getMessage());
        }

        return app;
    }

    private Set<ApplicationIdentifier> getContactlessApplications() throws JSONException {
        ensureJsonLoaded();

        // Throws JSONException when the Contactless array or an entry object is missing, and
        // callers turn that into a failure or an empty limit map.
        JSONArray contacless = applicationsJson.getJSONArray("Contactless");
        Set<ApplicationIdentifier> contacltessAids = new HashSet<>();
        for (int j = 0; j < contacless.length(); j++) {
            ApplicationIdentifier app = parseContactlessApplication(contacless.getJSONObject(j));
            contacltessAids.add(app);
        }
        return contacltessAids;
    }

    private JSONObject getActiveKeysJson() {

        ensureJsonLoaded();
        // Production selects KeysProd and test selects KeysTest, so changing isProduction changes
        // which keys and date the checks and loads use.
        return  isProduction ? keysProdJson : keysTestJson;
    }

    /**
     * Returns null for a missing object or a key that is absent or not an object, so callers can
     * chain lookups and get defaults further down.
     */
    private JSONObject getJsonObjectValue(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            LOGGER.error("getJsonObjectValue: name {} null json object", key);
            return null;
        }

        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            LOGGER.error("getJsonObjectValue: name {} jsonException {}", key, e.getMessage());
        }
        return null;
    }

    /**
     * Returns null when the object is missing or the key is absent or not an array;
     * loadDOLsIntoClass then keeps the previous list.
     */
    private JSONArray getJsonArrayValue(JSONObject jsonObject, String key) {

        if (jsonObject == null) {
            LOGGER.error("getJsonArrayValue: name {} null jsonObject", key);
            return null;
        }
        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            LOGGER.error("getJsonArrayValue: name {} jsonException {}", key, e.getMessage());
        }
        return null;
    }

    /**
     * Returns null for a missing object or key; values that are numbers in the JSON are still
     * returned as text by getString.
     */
    private String getJsonStringValue(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            LOGGER.error("getJsonStringValue: name {} null json object", key);
            return null;
        }

        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            LOGGER.error("getJsonStringValue: name {} jsonException {}", key, e.getMessage());
        }

        return null;
    }

    /**
     * Returns 0 for a missing object, a missing key or a value that is not a number, so 0 doubles
     * as "not set".
     */
    private int getJsonIntValue(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            LOGGER.error("getJsonIntValue: name {} null json object", key);
            return 0;
        }
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            LOGGER.error("getJsonIntValue: name {} jsonException {}", key, e.getMessage());
        }

        return 0;
    }

    /**
     * Returns false for a missing object, a missing key or a value that is not a boolean, so any
     * option left out of the JSON is disabled.
     */
    private boolean getJsonBooleanValue(JSONObject jsonObject, String key) {

        if (jsonObject == null) {
            LOGGER.error("getJsonBooleanValue: name {} null json object", key);
            return false;
        }
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            LOGGER.error("getJsonBooleanValue: name {} jsonException {}", key, e.getMessage());
        }

        return false;
    }
}
