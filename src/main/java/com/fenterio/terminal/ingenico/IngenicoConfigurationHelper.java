/*
 * Reads and writes card-reader configuration parameters over the RBA message channel, caches what
 * it reads, tracks session keys and deploys bundle files to the reader. Writes go out as M60
 * messages and reads as M61 messages through the shared message sender, and their status and
 * values are then fetched back from the operation facade. Most getters return a value from the
 * cached terminal configuration when one is there; otherwise they read it from the reader and
 * store the result in that cache. Session-key loading runs the MAC key first and then the PIN key,
 * and reports to the caller and to registered internal listeners, with each key's state guarded by
 * its own lock. Model checks and bundle lookups depend on setCardReaderModel having been called,
 * and bundle lookups also depend on the country code taken from the server or cached
 * configuration.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLTimeZone;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalDeviceType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.EmvTerminalCardInputCapabilityType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError.WriteConfigurationParameterError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.RbaMessageSender;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoMacSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinSessionKeyLoadOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoSessionKeysLoadOperationListener;
import com.fenterio.terminal.ingenico.tms.IngenicoActivateFileListener;
import com.fenterio.terminal.ingenico.tms.IngenicoDeployUtil;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.EmvCapabilityCodec;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.fenterio.terminal.ingenico.util.TempFileUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoConfigurationHelper
{
    private static final Logger logger = LoggerFactory.getLogger(IngenicoConfigurationHelper.class);
    /**
     * Every log call in the class goes through this wrapper, built around the slf4j logger above,
     * and the calls use both concatenated messages and {} placeholder arguments.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(IngenicoConfigurationHelper.logger, IngenicoConfigurationHelper.class.getName());

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way in; the
     * cached configuration, session keys and listener list below are therefore shared by all
     * callers.
     */
    private static IngenicoConfigurationHelper instance = new IngenicoConfigurationHelper();

    private IngenicoRbaWrapperUpdateListener rbaWrapperUpdateListener;
    /**
     * Local cache of values read from or written to the reader. It starts as an empty object and
     * is not reassigned in this class; getters read fields from it and fill them after a device
     * read.
     */
    private IngenicoTerminalConfiguration terminalConfiguration = new IngenicoTerminalConfiguration();
    /**
     * Configuration sent by the server; it stays null until setTerminalConfigurationFromServer
     * receives a non-null value, and within this class only the country lookup and its getter read
     * it.
     */
    private IngenicoTerminalConfiguration serverTerminalConfiguration = null;

    /**
     * Loaded flags and key values for the PIN and MAC session keys. Each flag and its key are read
     * and written only under that key's own lock, so a reader never sees a flag that disagrees
     * with its key.
     */
    private boolean pinSessionKeyLoaded = false;
    private boolean macSessionKeyLoaded = false;
    private String pinSessionKey = null;
    private String macSessionKey = null;
    private final Object pinLock = new Object();
    private final Object macLock = new Object();

    private String cardReaderModel;
    private IngenicoFileAccessManager cardReaderBundleStore;
    /**
     * Extra listeners told of the overall result of loadSessionKeys; access is guarded by
     * synchronizing on the list itself, and adding a listener that is already present does
     * nothing.
     */
    private final List<IngenicoSessionKeysLoadOperationListener> sessionKeysListeners = new ArrayList<>();

    /**
     * Only cleared in this class, by clearCachedConfig.
     */
    private Map<ECLCardBrand, Long> cardBrandTimeouts;

    public static IngenicoConfigurationHelper getInstance() {
        return instance;
    }

    /**
     * Bundle store used for manifest and resource-file lookups; the constructor is private so the
     * singleton stays the only instance.
     */
    private IngenicoConfigurationHelper() {
        cardReaderBundleStore = new IngenicoFileAccessManager();

    }

    /**
     * Stores a new object built from the server's configuration instead of the caller's reference;
     * null clears it, after which getTerminalCountryCode falls back to the local cache.
     */
    public void setTerminalConfigurationFromServer(IngenicoTerminalConfiguration terminalConfiguration) {
        if (terminalConfiguration != null) {
            this.serverTerminalConfiguration = new IngenicoTerminalConfiguration(terminalConfiguration);
        } else {
            this.serverTerminalConfiguration = null;
        }
    }


    /**
     * Single-parameter write that always takes the reader offline first; the caller decides only
     * whether to persist afterwards.
     */
    private void writeConfigurationParameter(IngenicoRbaWrapper rbaWrapper, IngenicoConfigurationParameterType parameter, String value, boolean persistAfterWrite) {
        writeConfigurationParameterOptions(rbaWrapper, parameter, value, true, persistAfterWrite);
    }

    /**
     * Sends one M60 write for a single group/index pair. The response status is only logged, not
     * returned; callers that need the result use writeConfigurationParameters. A null parameter
     * does nothing at all, not even the offline message.
     */
    private void writeConfigurationParameterOptions(IngenicoRbaWrapper rbaWrapper, IngenicoConfigurationParameterType parameter, String value,
                                                    boolean goOffline, boolean persistAfterWrite) {

        if (parameter != null) {
            String group = parameter.getGroup();
            String index = parameter.getIndex();

            // Sent before the write, so the offline message precedes the configuration message on
            // the channel.
            if (goOffline) {
                RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
            }

            // The request is three parameters, group, index and new value, each with marker 0, the
            // same marker the batch write uses for its first entry.
            List<ParamData> paramList = new ArrayList<>();
            paramList.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, group, 0));
            paramList.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, index, 0));
            paramList.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, value, 0));

            ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, paramList, null);
            commerceLogger.debug("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = " + result);

            // The status is fetched from the facade after sendMessage returns, so this read must
            // follow the send.
            String status = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P60_RES_STATUS);
            commerceLogger.debug("[INGENICO] writeConfigurationParameter :: group = " + group + " ... index = " + index + " ... data = " + value + " -> Status = " + status);

            if (persistAfterWrite) {
                persistConfiguration(rbaWrapper);
            }
        }
    }

    /**
     * Writes a whole list of parameters in one M60 message and maps the reader's status to an
     * error value. The offline message goes out even when the list is null or empty; in that case
     * no write is sent and Success is returned. Persisting happens after the write whatever the
     * status was.
     */
    public WriteConfigurationParameterError writeConfigurationParameters(IngenicoRbaWrapper rbaWrapper, boolean goOffline, List<IngenicoConfigurationParameter> configParams, boolean persistAfterWrite) {

        // Each status is accepted both as a single digit and in a two-digit zero-padded form; for
        // example "4" and "04" both map to OneOrMoreParamsWasNotUpdated.
        final String STATUS_ERROR_UNKNOWN_ERROR = "1";
        final String STATUS_ERROR_INVALID_ID = "3";
        final String STATUS_ERROR_UPDATE_FAILED = "4";
        final String STATUS_SUCCESS = "2";
        final String STATUS_ERROR_UNKNOWN_ERROR_HEX = "01";
        final String STATUS_ERROR_INVALID_ID_HEX = "03";
        final String STATUS_ERROR_UPDATE_FAILED_HEX = "04";
        final String STATUS_SUCCESS_HEX = "02";
        final String STATUS_ERROR_CAN_NOT_BE_EXECUTED = "5";
        final String STATUS_ERROR_CAN_NOT_BE_EXECUTED_HEX = "05";

        if (goOffline) {
            RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
        }

        WriteConfigurationParameterError errorRet = WriteConfigurationParameterError.Success;
        if (configParams != null && !configParams.isEmpty()) {
            // The first entry gets marker 0 and every later one marker 2, so a single message
            // carries all entries; a three-item list yields nine parameters, three with marker 0
            // and six with marker 2. The list is known to be non-empty here, so next() cannot
            // fail.
            ListIterator<IngenicoConfigurationParameter> paramIterator = configParams.listIterator();
            IngenicoConfigurationParameter paramType = paramIterator.next();

            List<ParamData> paramList = new ArrayList<>();
            paramList.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, paramType.getGroup(), 0));
            paramList.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, paramType.getIndex(), 0));
            paramList.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, paramType.getData(), 0));

            while( paramIterator.hasNext() ) {
                paramType = paramIterator.next();
                paramList.add(new ParamData(PARAMETER_ID.P60_REQ_GROUP_NUM, paramType.getGroup(), 2));
                paramList.add(new ParamData(PARAMETER_ID.P60_REQ_INDEX_NUM, paramType.getIndex(), 2));
                paramList.add(new ParamData(PARAMETER_ID.P60_REQ_DATA_CONFIG_PARAM, paramType.getData(), 2));
            }

            ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M60_CONFIGURATION_WRITE, paramList, null);
            commerceLogger.debug("[INGENICO] writeConfigurationParameter :: M60_CONFIGURATION_WRITE result = " + result);

            String status = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P60_RES_STATUS);
            commerceLogger.debug("[INGENICO] writeConfigurationParameters :: Status = " + status);
            // A null status becomes the empty string, which matches no case and falls to the
            // default UnknownError; an unlisted status such as "7" takes the same path.
            switch (status == null ? "" : status) {
                case STATUS_ERROR_UNKNOWN_ERROR:
                case STATUS_ERROR_UNKNOWN_ERROR_HEX:
                    commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, unknown error" );
                    errorRet = WriteConfigurationParameterError.UnknownError;
                    break;

                case STATUS_ERROR_INVALID_ID:
                case STATUS_ERROR_INVALID_ID_HEX:
                    commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, one or more params has invalid Id" );
                    errorRet = WriteConfigurationParameterError.OneOrMoreParamsHasInvalidId;
                    break;

                case STATUS_ERROR_UPDATE_FAILED:
                case STATUS_ERROR_UPDATE_FAILED_HEX:
                    commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, one or more params was not updated" );
                    errorRet = WriteConfigurationParameterError.OneOrMoreParamsWasNotUpdated;
                    break;

                case STATUS_ERROR_CAN_NOT_BE_EXECUTED:
                case STATUS_ERROR_CAN_NOT_BE_EXECUTED_HEX:
                    commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, message rejected, can't be executed" );
                    errorRet = WriteConfigurationParameterError.CanNotBeExecuted;
                    break;

                case STATUS_SUCCESS:
                case STATUS_SUCCESS_HEX:
                    commerceLogger.debug("[INGENICO] writeConfigurationParameters - SUCCESS" );
                    errorRet = WriteConfigurationParameterError.Success;
                    break;

                default:
                    commerceLogger.debug("[INGENICO] writeConfigurationParameters - FAIL, unknown status response" );
                    errorRet = WriteConfigurationParameterError.UnknownError;
            }

            // Runs whether the status was success or failure, so a persist request is honoured
            // even after a rejected write.
            if (persistAfterWrite) {
                persistConfiguration(rbaWrapper);
            }
        }
        return errorRet;
    }



    /**
     * Reads one parameter through the batch read. Returns null when the type is null, when the
     * read fails, or when no reply maps back to this type.
     */
    public String readConfigurationParameter(IngenicoRbaWrapper rbaWrapper, IngenicoConfigurationParameterType parameterType) {
        String retVal = null;
        if (parameterType != null) {
            retVal = readConfigurationParameters(rbaWrapper, EnumSet.of(parameterType)).get(parameterType);
        }
        return retVal;
    }

    /**
     * Sends one M61 read covering every requested type and returns a map keyed by type. A status
     * other than "2" is logged and gives an empty map; a null or empty set returns an empty map
     * without sending anything.
     */
    public Map<IngenicoConfigurationParameterType, String> readConfigurationParameters(IngenicoRbaWrapper rbaWrapper, EnumSet<IngenicoConfigurationParameterType> parameterTypes) {
        Map<IngenicoConfigurationParameterType, String> retVal = new HashMap<>();

        if (parameterTypes != null && !parameterTypes.isEmpty()) {

            Iterator<IngenicoConfigurationParameterType> paramIterator = parameterTypes.iterator();
            // As in the batch write, the first group/index pair carries marker 0 and the rest
            // carry marker 2.
            IngenicoConfigurationParameterType parameterType = paramIterator.next();

            List<ParamData> params = new ArrayList<>();
            params.add(new ParamData(PARAMETER_ID.P61_REQ_GROUP_NUM, parameterType.getGroup(), 0));
            params.add(new ParamData(PARAMETER_ID.P61_REQ_INDEX_NUM, parameterType.getIndex(), 0));

            while( paramIterator.hasNext() ) {
                parameterType = paramIterator.next();
                params.add(new ParamData(PARAMETER_ID.P61_REQ_GROUP_NUM, parameterType.getGroup(), 2));
                params.add(new ParamData(PARAMETER_ID.P61_REQ_INDEX_NUM, parameterType.getIndex(), 2));
            }

            ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M61_CONFIGURATION_READ, params, null);
            commerceLogger.debug("[INGENICO] readConfigurationParameters :: M61_CONFIGURATION_READ result = {}", result);

            String status = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P61_RES_STATUS);
            if( status != null && status.equals("2") ) {
                // One pass per requested type: the group and index from the reply are mapped back
                // to a type, and only replies that map to a known type are stored, so unknown
                // pairs are dropped instead of being keyed by null. If two passes map to the same
                // type, the later data overwrites the earlier.
                for( int i = 0; i < parameterTypes.size(); i++ ) {
                    String group = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P61_RES_GROUP_NUM);
                    String index = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P61_RES_INDEX_NUM);
                    String name = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P61_RES_CONFIG_NAME);
                    String data = RbaOperationFacade.instance.getStringParam(PARAMETER_ID.P61_RES_DATA_CONFIG_PARAMETER);

                    IngenicoConfigurationParameterType parameterName = IngenicoConfigurationParameterType.getParameterType(group, index);

                    commerceLogger.debug("[INGENICO] readConfigurationParameters :: {} ({},{}) = {}", parameterName, group, index, data);

                    if( parameterName != null ) {
                        retVal.put(parameterName, data);
                    }
                }
            } else {
                commerceLogger.error("[INGENICO] readConfigurationParameters :: failed: readStatus = {}", status);
            }
        }
        return retVal;
    }

    /**
     * Returns the default whenever the utility reports the value as null or empty (with its flag
     * set to true); any other value is returned exactly as given, without trimming.
     */
    public static String sanitizeConfigurationParameterValue(String value, String defaultValue) {
        String retVal = value;
        if (ECLStringUtil.isNullOrEmpty(value, true)) {
            retVal = defaultValue;
        }
        return retVal;
    }


    /**
     * Writes the version parameter with caller-chosen offline and persist flags; nothing is cached
     * locally.
     */
    void setFenterioVersion(IngenicoRbaWrapper rbaWrapper, String fenterioVersion, boolean goOffline, boolean persistAfterWrite) {
        writeConfigurationParameterOptions(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION, fenterioVersion, goOffline, persistAfterWrite);
    }

    /**
     * Returns the cached EMV key date when there is one; otherwise it reads the date from the
     * reader and caches the raw reply. Sanitizing turns a blank value into null, so a blank cached
     * value comes back as null on every call without another read, while a null cached value
     * triggers a device read each time.
     */
    public String getEmvKeyDate(IngenicoRbaWrapper rbaWrapper) {
        String value;
        if (terminalConfiguration != null && terminalConfiguration.getEmvKeyDate() != null ) {
            value = this.terminalConfiguration.getEmvKeyDate();
            commerceLogger.debug("returning cached emvKeyDate - {}", value);
        } else {
            commerceLogger.warn("Don't have the emvKeyDate yet, fetching it from device");
            value = readConfigurationParameter(rbaWrapper,
                    IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE);
            if (terminalConfiguration != null) {
                terminalConfiguration.setEmvKeyDate(value);
            }
        }
        String sanitizedValue = sanitizeConfigurationParameterValue (value,null);
        return sanitizedValue;
    }


    /**
     * The cache is updated before the write, and the write's result is not checked, so
     * getEmvKeyDate returns the new value even if the reader did not accept it.
     */
    public void setEmvKeyDate(IngenicoRbaWrapper rbaWrapper, String value, boolean goOffline, boolean persistAfterWrite) {
        if (terminalConfiguration != null) {
            terminalConfiguration.setEmvKeyDate(value);
        }
        writeConfigurationParameterOptions(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_EMV_KEY_DATE, value, goOffline, persistAfterWrite);
    }

    /**
     * The firmware version goes into the cache and to the reader, through the path that goes
     * offline first.
     */
    public void setIngenicoFirmwareVersion(IngenicoRbaWrapper rbaWrapper, String firmwareVersion, boolean persistAfterWrite) {
        if (this.terminalConfiguration != null) {
            this.terminalConfiguration.setIngenicoFirmwareVersion(firmwareVersion);
        }
        writeConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_INGENICO_FIRMWARE_VERSION, firmwareVersion, persistAfterWrite);
    }

    /**
     * Writes first, then copies the offset into the wrapper's cached device information when there
     * is one, so later reads of that cache agree with the reader.
     */
    public void setTimezoneOffsetFromUTC(IngenicoRbaWrapper rbaWrapper, String offset, boolean persistAfterWrite) {
        writeConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC, offset, persistAfterWrite);
        IngenicoDeviceInformation deviceInformation = rbaWrapper.getDeviceInformationCached();
        if (deviceInformation != null) {
            deviceInformation.setTimeZoneOffsetFromUTC(offset);
        }
    }

    /**
     * Always reads from the reader; a null or blank reply becomes the empty string and anything
     * else is trimmed, so callers never receive null.
     */
    public String getTimeZoneOffsetFromUTC(IngenicoRbaWrapper rbaWrapper) {
        String value = readConfigurationParameter(rbaWrapper,
                IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC);
        return ECLStringUtil.isNullOrEmpty(value, true)? "": value.trim();
    }

    /**
     * No local cache holds the patch version; the value is only written to the reader.
     */
    public void setFirmwarePatchVersion(IngenicoRbaWrapper rbaWrapper, String patchVersion, boolean persistAfterWrite) {

        writeConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION, patchVersion, persistAfterWrite);
    }

    /**
     * A null or blank value is written as a single space, so the parameter is always sent a
     * non-empty value.
     */
    public void setAdditionalRebootAfterFenterioUpdate(IngenicoRbaWrapper rbaWrapper, String additionalRebootAfterFenterioUpdate, boolean persistAfterWrite) {

        writeConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE,
                ECLStringUtil.isNullOrEmpty(additionalRebootAfterFenterioUpdate, true) ? " " : additionalRebootAfterFenterioUpdate, persistAfterWrite);
    }

    /**
     * When forceRefresh is false and a baseline is cached, the cached one is returned. Otherwise
     * the hex string is read and parsed, and the parse result replaces the cache even when it is
     * null, so a null result makes the next non-forced call read the device again.
     */
    public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaseline(IngenicoRbaWrapper rbaWrapper, boolean forceRefresh) {

        IngenicoEmvTerminalCapabilities retVal;
        if (!forceRefresh && terminalConfiguration != null && this.terminalConfiguration.getTerminalCapabilitiesBaseline() != null) {
            retVal = this.terminalConfiguration.getTerminalCapabilitiesBaseline();
            commerceLogger.debug("[INGENICO] getTerminalCapabilitiesBaseline :: Returning cached terminalCapabilitiesBaseline - "
                    + EmvCapabilityCodec.toHexString(retVal) );
        }
        else {
            String capabilitiesBaseline = readConfigurationParameter(rbaWrapper,
                    IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE);
            retVal = getTerminalCapabilitiesBaselineFromDeviceHexString(capabilitiesBaseline);
        }

        return retVal;
    }

    /**
     * Parses the reader's hex string and caches the result; it also accepts a string obtained
     * elsewhere, such as from a batch read.
     */
    public IngenicoEmvTerminalCapabilities getTerminalCapabilitiesBaselineFromDeviceHexString(String capabilitiesBaselineString) {

        IngenicoEmvTerminalCapabilities retVal = EmvCapabilityCodec.parseEmvTerminalCapabilities(capabilitiesBaselineString);

        if (terminalConfiguration != null) {
            terminalConfiguration.setTerminalCapabilitiesBaseline(retVal);
        }
        return retVal;
    }

    /**
     * Asks about each of the three configurable modes separately. This costs up to three device
     * reads when the device information has no cached modes (one EMV read and two contactless
     * reads), and the results are then combined with the cached or freshly read capability
     * baseline.
     */
    public EnumSet<IngenicoCardReaderMode> getEnabledCardReaderInputModes(IngenicoRbaWrapper rbaWrapper) {

        boolean chipContactEnabled = isCardReaderModeEnabled(rbaWrapper, IngenicoCardReaderMode.CHIP_CONTACT);
        boolean chipProximityEnabled = isCardReaderModeEnabled(rbaWrapper, IngenicoCardReaderMode.CHIP_PROXIMITY);
        boolean msdProximityEnabled = isCardReaderModeEnabled(rbaWrapper, IngenicoCardReaderMode.MSD_PROXIMITY);
        IngenicoEmvTerminalCapabilities capabilities = getTerminalCapabilitiesBaseline(rbaWrapper, false);

        return buildEnabledCardReaderModes(chipContactEnabled, chipProximityEnabled, msdProximityEnabled, capabilities);
    }

    /**
     * Gives the same result as the device-reading overload but from values already read in a
     * batch. A missing or empty map leaves all three configured modes off, and both proximity
     * modes come from the same contactless value.
     */
    public EnumSet<IngenicoCardReaderMode> getEnabledCardReaderInputModes(Map<IngenicoConfigurationParameterType, String> configValueMap, IngenicoEmvTerminalCapabilities capabilities) {

        boolean chipContactEnabled = false;
        boolean chipProximityEnabled = false;
        boolean msdProximityEnabled = false;

        if (configValueMap != null && !configValueMap.isEmpty()) {
            chipContactEnabled = isCardReaderModeConfigured(configValueMap.get(IngenicoConfigurationParameterType.EMV_GROUP_POS_SUPPORT), IngenicoCardReaderMode.CHIP_CONTACT);
            chipProximityEnabled = isCardReaderModeConfigured(configValueMap.get(IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE), IngenicoCardReaderMode.CHIP_PROXIMITY);
            msdProximityEnabled = isCardReaderModeConfigured(configValueMap.get(IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE), IngenicoCardReaderMode.MSD_PROXIMITY);
        }

        return buildEnabledCardReaderModes(chipContactEnabled, chipProximityEnabled, msdProximityEnabled, capabilities);
    }

    /**
     * Proximity modes come straight from the flags, and MOBILE is added when either one is on.
     * Manual, swipe and chip contact come from the capability baseline, with chip contact added
     * only if it is also configured; with no baseline, manual and swipe are assumed. Example:
     * flags (true, false, true) with a baseline listing MSR and CHIP give MSD_PROXIMITY, MOBILE,
     * SWIPE and CHIP_CONTACT.
     */
    private EnumSet<IngenicoCardReaderMode> buildEnabledCardReaderModes(boolean chipContactEnabled, boolean chipProximityEnabled, boolean msdProximityEnabled, IngenicoEmvTerminalCapabilities capabilities) {

        EnumSet<IngenicoCardReaderMode> retVal = EnumSet.noneOf(IngenicoCardReaderMode.class);

        if (chipProximityEnabled) {
            retVal.add(IngenicoCardReaderMode.CHIP_PROXIMITY);
        }
        if (msdProximityEnabled) {
            retVal.add(IngenicoCardReaderMode.MSD_PROXIMITY);
        }
        if (chipProximityEnabled || msdProximityEnabled) {
            retVal.add(IngenicoCardReaderMode.MOBILE);
        }

        if (capabilities != null) {
            // Capability values other than the three handled cases add nothing.
            for (EmvTerminalCardInputCapabilityType cardInputCapability : capabilities.getCardInputCapabilities()) {
                switch (cardInputCapability) {
                    case MANUAL:
                        retVal.add(IngenicoCardReaderMode.MANUAL_ENTRY);
                        break;
                    case MSR:
                        retVal.add(IngenicoCardReaderMode.SWIPE);
                        break;
                    case CHIP:
                        if (chipContactEnabled) {
                            retVal.add(IngenicoCardReaderMode.CHIP_CONTACT);
                        }
                        break;
                }
            }
        }
        else {
            retVal.add(IngenicoCardReaderMode.MANUAL_ENTRY);
            retVal.add(IngenicoCardReaderMode.SWIPE);
            if (chipContactEnabled) {
                retVal.add(IngenicoCardReaderMode.CHIP_CONTACT);
            }
        }
        return retVal;
    }

    private boolean isCardReaderModeEnabled(IngenicoRbaWrapper rbaWrapper, IngenicoCardReaderMode mode) {
        // Prefer the modes cached in the device information; otherwise read the device configuration.
        IngenicoDeviceInformation deviceInfo = DeviceInformationHolder.getInstance().getDeviceInformation();
        Collection<IngenicoCardReaderMode> enabledReaderModes = null;
        if (deviceInfo != null) {
            enabledReaderModes = deviceInfo.getEnabledCardReaderInputModes();
        }
        // A cached collection is trusted even when it lacks the mode, which returns false without
        // asking the reader; the device is read only when the device information or its mode list
        // is null.
        if (enabledReaderModes != null) {
            return enabledReaderModes.contains(mode);
        }
        else {
            String value = null;
            // Modes other than the three configurable ones leave the value null, which
            // isCardReaderModeConfigured turns into false.
            switch (mode) {
                case CHIP_CONTACT:
                    value = readConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.EMV_GROUP_POS_SUPPORT);
                    break;
                case CHIP_PROXIMITY:
                case MSD_PROXIMITY:
                    value = readConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE);
                    break;
            }
            return isCardReaderModeConfigured(value, mode);
        }
    }

    /**
     * Decodes one raw configuration value for a mode. Chip contact accepts "true" in any case or
     * "1"; chip proximity accepts "true" or "9"; magstripe proximity accepts any non-null value
     * other than "0". So "9" enables both proximity modes, "1" enables only magstripe proximity,
     * and null enables nothing.
     */
    private boolean isCardReaderModeConfigured(String value, IngenicoCardReaderMode mode) {
        boolean retVal = false;
        switch (mode) {
            case CHIP_CONTACT:
                retVal = value != null && ("true".compareToIgnoreCase(value) == 0 || "1".equals(value));
                break;
            case CHIP_PROXIMITY:
                retVal = value != null && ("true".compareToIgnoreCase(value) == 0 || "9".equals(value));
                break;
            case MSD_PROXIMITY:
                retVal = value != null && !"0".equals(value);
                break;
        }
        return retVal;
    }

    /**
     * Parses manifest.json from the bundle for the current model and country with an ObjectMapper.
     * The stream is closed by try-with-resources, and any I/O or JSON parse failure becomes a
     * wrapper exception carrying ConfigurationUpdateFailed.
     */
    public ConfigurationBundleManifest getCardReaderBundleManifest() {
        ObjectMapper mapper = new ObjectMapper();
        ConfigurationBundleManifest retVal = null;
        try (InputStream is = openManifestStream()) {
            retVal = mapper.readValue(is, ConfigurationBundleManifest.class);
        }
        catch(IOException e) {
            String message = "problem reading bundle manifest: " + e;
            throw new IngenicoRbaWrapperException(message, IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }
        return retVal;
    }


    /**
     * Persisting is done by sending the M00 offline message, the same message the write paths send
     * before writing.
     */
    public void persistConfiguration(IngenicoRbaWrapper rbaWrapper) {
        RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M00_OFFLINE, null, null);
    }

    /**
     * Deploys to the given directory with no su flag and with feedback not suppressed.
     */
    public void deployInputStream(String fileName, InputStream inStream, String fenterioDirName, IngenicoDeployListener deployListener)
    {
        deployInputStream(fileName, inStream, fenterioDirName, null, deployListener, false);
    }

    /**
     * Deploys to the fixed directory name "8" using the given su flag.
     */
    public void deployInputStream(String fileName, InputStream inStream, Boolean suFlag, IngenicoDeployListener deployListener)
    {
        deployInputStream(fileName, inStream, "8", suFlag, deployListener, false);
    }

    public void deployInputStream(String fileName, InputStream inStream, String fenterioDirName, Boolean suFlag, IngenicoDeployListener deployListener)
    {
        deployInputStream(fileName, inStream, fenterioDirName, suFlag, deployListener, false);
    }

    /**
     * Copies the stream to a temp file, deploys it, then deletes the file in finally, so the temp
     * file is removed whether deployment returns or throws. A failure to create the file becomes a
     * wrapper exception naming the file. The deploy result is not returned, and the secure flag is
     * always true on this path.
     */
    public void deployInputStream(String fileName, InputStream inStream, String fenterioDirName, Boolean suFlag, IngenicoDeployListener deployListener, Boolean surpressFeedback)
    {
        File dirFile = null;
        try {
            dirFile = TempFileUtil.writeStreamToTempFileWithOptions(inStream, true, surpressFeedback);
        } catch (IOException e) {
            String message = String.format("deployInputStream couldn't create temp file - %s (%s)",
                    fileName, e.getMessage());
            throw new IngenicoRbaWrapperException(message);
        }
        try {
            IngenicoDeployUtil.deployResourceFile(dirFile, fileName, fenterioDirName, true, suFlag,deployListener);
        } catch (IngenicoRbaWrapperException e) {
            String msg = "Error attempting to deploy input stream: {} ({})";
            commerceLogger.error(msg, fileName, e);
            throw e;
        } finally {
            if (dirFile != null) {
                dirFile.delete();
            }
        }
    }


    /**
     * Copies a resource from the card-reader bundle to a temp file, deploys it and returns the
     * deploy result. countryCode must be non-null, because its name is logged before the try
     * block. The temp file is deleted in finally whenever one was created.
     */
    public boolean deployResourceFile(String rbaWrapperCfgPathName, ECLCountryCode countryCode, String fileName, String fenterioDirName, boolean secureFlag, Boolean suFlag, IngenicoDeployListener deployListener) throws IngenicoRbaWrapperException {
        boolean retVal = false;

        commerceLogger.info("Preparing to deploy resource file: {} / {} / {}", rbaWrapperCfgPathName, countryCode.name(), fileName);
        File dirFile = null;
        try {
            dirFile = createResourceFile(rbaWrapperCfgPathName, countryCode, fileName);
            retVal = IngenicoDeployUtil.deployResourceFile(dirFile, fileName, fenterioDirName, secureFlag, suFlag, deployListener);
            if (retVal) {
                commerceLogger.info("Successfully deployed resource file: {} / {} / {}", rbaWrapperCfgPathName, countryCode.name(), fileName);
            }
            else
            {
                commerceLogger.info("failed to deploy resource file: {} / {} / {}", rbaWrapperCfgPathName, countryCode.name(), fileName);
            }
        } catch (IngenicoRbaWrapperException e) {
            String msg = "Error attempting to deploy: {} / {} / {} ({})";
            commerceLogger.error(msg, rbaWrapperCfgPathName, countryCode.name(), fileName, e);
            throw e;
        }
        finally {
            if (dirFile != null) {
                dirFile.delete();
            }
        }
        return retVal;
    }


    /**
     * Turns a wrapper exception during activation into false, so callers can rely on the return
     * value; other exceptions still propagate.
     */
    public boolean activateFile(String fileName, IngenicoActivateFileListener activateFileListener) {
        boolean retVal;
        try {
            retVal = IngenicoDeployUtil.activateDeployedFile(fileName, activateFileListener);
        } catch (IngenicoRbaWrapperException e) {
            commerceLogger.error("Could not deploy: {}", fileName);
            retVal = false;
        }

        return retVal;
    }

    public String getFirmwarePatchFile(String patchVersion) {
        throw null;
    }


    private InputStream openManifestStream() throws IngenicoRbaWrapperException {
        return getCardReaderBundleFileInputStream("manifest.json");
    }

    /**
     * Looks up a bundle file by the current model and terminal country, so the result depends on
     * setCardReaderModel and on which country getTerminalCountryCode picks.
     */
    public InputStream getCardReaderBundleFileInputStream(String fileName) throws IngenicoRbaWrapperException {
        return cardReaderBundleStore.getCardReaderBundleInputStream(getCardReaderModel(), getTerminalCountryCode(), fileName);
    }

    /**
     * Unlike the stream lookup, the configuration path and country come from the caller instead of
     * from the helper's state.
     */
    private File createResourceFile(String rbaWrapperCfgPathName, ECLCountryCode countryCode, String fileName) throws IngenicoRbaWrapperException {
        return cardReaderBundleStore.getCardReaderBundleTempFile(rbaWrapperCfgPathName, countryCode, fileName);
    }

       /**
        * Writes the main-flow reboot time only when it differs from the cached configuration's
        * value, and always writes the custom copy. Persistence is requested only on the custom
        * write and only when the main value did not change, so when this returns true nothing has
        * been persisted here. dailyRebootTime must be non-null.
        */
       boolean updateDailyRebootTime(IngenicoRbaWrapper rbaWrapper, String dailyRebootTime, boolean goOffline, boolean persistAfterWrite) throws ParseException {
        boolean changed = false;

        if (dailyRebootTime.equals(terminalConfiguration.getCardReaderDailyRebootTime()) == false) {
            writeConfigurationParameterOptions(rbaWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME,
                    dailyRebootTime, goOffline, false);
            changed = true;
        }

        writeConfigurationParameterOptions(rbaWrapper, IngenicoConfigurationParameterType.CUSTOM_GROUP_DAILY_REBOOT,
                dailyRebootTime, goOffline, persistAfterWrite && !changed);

        return changed;
    }

    /**
     * Brings the reader's stored zone in line with the given zone. A blank stored value is
     * replaced by the host's default zone ID and marked as changed, so it is written even if it
     * then matches. When the zone differs, the reader's date and time are set to the current
     * moment in the new zone, and the zone ID is then written and persisted.
     */
    void updateTerminalTimeZone(IngenicoRbaWrapper rbaWrapper, ECLTimeZone eclTimeZone) throws ParseException {
        boolean changed = false;
        String currentTimeZoneOffsetFromUTC = getTimeZoneOffsetFromUTC(rbaWrapper);

        if (ECLStringUtil.isNullOrEmpty(currentTimeZoneOffsetFromUTC, true)) {
            currentTimeZoneOffsetFromUTC = Calendar.getInstance().getTimeZone().getID();
            changed = true;
        }

        // The comparison ignores case, so IDs that differ only in letter case count as equal and
        // trigger no date or time update.
        if (currentTimeZoneOffsetFromUTC.compareToIgnoreCase(eclTimeZone.getId()) != 0) {

            currentTimeZoneOffsetFromUTC = eclTimeZone.getId();
            changed = true;

            TimeZone timeZone = TimeZone.getTimeZone(eclTimeZone.getId());

            // Date and time are both formatted from the same Date, so they describe one instant;
            // the date uses MMddyy and the time HHmmss, each in the target zone rather than the
            // host's.
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyy");
            sdf.setTimeZone(timeZone);
            String dateString = sdf.format(now);
            sdf = new SimpleDateFormat("HHmmss");
            sdf.setTimeZone(timeZone);
            String timeString = sdf.format(now);

            commerceLogger.debug("IngenicoConfigurationHelper.updateTimeZone set date: " + dateString);
            IngenicoTerminalVariables.setVariable(rbaWrapper, IngenicoTerminalVariables.IngenicoVariableId.TERMINAL_DATE, dateString);
            commerceLogger.debug("IngenicoConfigurationHelper.updateTimeZone set time: " + timeString);
            IngenicoTerminalVariables.setVariable(rbaWrapper, IngenicoTerminalVariables.IngenicoVariableId.TERMINAL_TIME, timeString);
        }
        else {
            commerceLogger.debug("IngenicoConfigurationHelper.updateTimeZone time zone is already up-to-date");
        }

        // The persist flag is true here, so the zone write is saved right away.
        if (changed) {
            setTimezoneOffsetFromUTC(rbaWrapper, currentTimeZoneOffsetFromUTC, true);
        }
    }

    /**
     * Returns the raw reply, which may be null or blank; no cache is consulted or updated.
     */
    String getDailyRebootTime(IngenicoRbaWrapper rbaWrapper) {
        String value = readConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_DAILY_REBOOT_TIME);
        return value;
    }





    /**
     * Writes "1" or "0" without going offline and without persisting, then updates the shared
     * device information so later encoding checks see the new setting without a read.
     */
    public void setUseUtf8Encoding(IngenicoRbaWrapper rbaWrapper, boolean useUtf8) {
        writeConfigurationParameterOptions(rbaWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_USE_UTF8_ENCODING,
                (useUtf8)? "1": "0", false, false);
        IngenicoDeviceInformation deviceInfo = DeviceInformationHolder.getInstance().getDeviceInformation();
        if( deviceInfo != null ) {
            deviceInfo.setIsUtf8EncodingEnabled(useUtf8);
        }
    }

    /**
     * Reads the volume and buckets it into a level. A null or non-numeric reply makes parseInt
     * throw NumberFormatException, which is logged and gives UNSET.
     */
    public ECLVolumeLevel getCardReaderVolume(IngenicoRbaWrapper rbaWrapper) {
        ECLVolumeLevel retVal = ECLVolumeLevel.UNSET;
        try {
            retVal = intToVolumeLevel(Integer.parseInt(readConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_VOLUME)));
        } catch(NumberFormatException e) {
            commerceLogger.error("Exception parsing card reader volume: {}", e.getMessage());
        }
        return retVal;
    }

    /**
     * Reads first and writes only when the level differs; that write goes offline first and is
     * persisted. Because levels are compared rather than raw numbers, a stored 7 counts as MEDIUM,
     * so setting MEDIUM writes nothing and 7 stays.
     */
    void setCardReaderVolume(IngenicoRbaWrapper rbaWrapper, ECLVolumeLevel volumeLevel) {
        if( volumeLevel != getCardReaderVolume(rbaWrapper) ) {
            writeConfigurationParameter(rbaWrapper, IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_VOLUME,
                    Integer.toString(volumeLevelToInt(volumeLevel)), true);
        }
    }

    /**
     * Maps a level to the number written to the reader; UNSET or any other level becomes 25, the
     * same as HIGH.
     */
    private int volumeLevelToInt(ECLVolumeLevel volumeLevel) {
        int retVal = 0;
        if( volumeLevel == ECLVolumeLevel.SILENT ) {
            retVal = 0;
        } else if( volumeLevel == ECLVolumeLevel.LOW ) {
            retVal = 3;
        } else if( volumeLevel == ECLVolumeLevel.MEDIUM ) {
            retVal = 10;
        } else if( volumeLevel == ECLVolumeLevel.HIGH ) {
            retVal = 25;
        } else if( volumeLevel == ECLVolumeLevel.MAX ) {
            retVal = 100;
        } else {
            retVal = 25;
        }
        return retVal;
    }

    /**
     * Inverse bucketing: 0 is SILENT, 1-3 LOW, 4-10 MEDIUM, 11-25 HIGH and 26-100 MAX, while
     * negative values and values above 100 fall back to HIGH. Each number produced by
     * volumeLevelToInt maps back to its own level; for example, 10 gives MEDIUM.
     */
    private ECLVolumeLevel intToVolumeLevel(int volume) {
        ECLVolumeLevel retVal = ECLVolumeLevel.HIGH;

        if( volume == 0 ) {
            retVal = ECLVolumeLevel.SILENT;
        } else if( volume > 0 && volume <= 3 ) {
            retVal = ECLVolumeLevel.LOW;
        } else if( volume > 3 && volume <= 10 ) {
            retVal = ECLVolumeLevel.MEDIUM;
        } else if( volume > 10 && volume <= 25 ) {
            retVal = ECLVolumeLevel.HIGH;
        } else if( volume > 25 && volume <= 100 ) {
            retVal = ECLVolumeLevel.MAX;
        }

        return retVal;
    }

    /**
     * True for only one model name, matched ignoring case; false while the model is unset.
     */
    public boolean doesDeviceRequireInPosConfirmation() {
        return cardReaderModel != null && cardReaderModel.compareToIgnoreCase("s3000") == 0;
    }


    /**
     * Chooses the track data format from the encryption method after trimming it. "19" selects the
     * SDE format and "2" the FPE format; anything else, including null or blank, keeps the generic
     * format. Example: " 19 " is trimmed to "19" and gives SDE.
     */
    public ECLTrackDataFormat convertTrackDataFormatFromEncryptionMethod(String encryptionMethod) {
        ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC;
        if( !ECLStringUtil.isNullOrEmpty(encryptionMethod, true) ) {
            encryptionMethod = encryptionMethod.trim();
            if( "19".equals(encryptionMethod) )
            {
                trackDataFormat = ECLTrackDataFormat.INGENICO_ON_GUARD_SDE;
            } else if( "2".equals(encryptionMethod) )
            {
                trackDataFormat = ECLTrackDataFormat.INGENICO_ON_GUARD_FPE;
            }
        }
        return trackDataFormat;
    }

    /**
     * Returns the live cached object, not a copy, so changes made through it affect what this
     * helper returns later.
     */
    public IngenicoTerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    public IngenicoTerminalConfiguration getServerTerminalConfiguration() { return serverTerminalConfiguration; }

    /**
     * Delegates to the cached configuration, which the field initializer creates.
     */
    public int getSupportedLanguagesCount() {
        return this.terminalConfiguration.getSupportedLanguagesCount();
    }

    /**
     * Starts the PIN key load on a new operation and wraps the caller's listener. The cached PIN
     * key is cleared on start and on failure, and set to the request's key on success; each
     * happens before the caller is told, so a callback can read the updated state.
     */
    public void loadPinSessionKey(IngenicoRbaWrapper rbaWrapper, final IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest, final IngenicoPinSessionKeyLoadOperationListener listener) {
        new IngenicoOperation(rbaWrapper).startPinSessionKeyLoad(pinSessionKeyLoadRequest, new IngenicoPinSessionKeyLoadOperationListener() {
            @Override
            public void onPinSessionKeyLoadStarted() {
                resetPinSessionKey();
                listener.onPinSessionKeyLoadStarted();
            }

            @Override
            public void onPinSessionKeyLoadSuccess() {
                storePinSessionKey(pinSessionKeyLoadRequest.getSessionKey());
                listener.onPinSessionKeyLoadSuccess();
            }

            @Override
            public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error) {
                resetPinSessionKey();
                listener.onPinSessionKeyLoadFailure(error);
            }
        });
    }

    /**
     * Sends nothing to the reader: it calls the wrapped listener directly on the calling thread.
     * Start clears the cached MAC key; then a non-null request with a non-blank key stores that
     * key and reports success, and anything else reports failure with InvalidOperationParameters,
     * which clears the key. All callbacks have run by the time this returns.
     */
    public void loadMacSessionKey(IngenicoRbaWrapper rbaWrapper, final IngenicoMacSessionKeyLoadRequest macSessionKeyLoadRequest, final IngenicoMacSessionKeyLoadOperationListener listener) {

        IngenicoMacSessionKeyLoadOperationListener macSessionKeyLoadOperationListener = new IngenicoMacSessionKeyLoadOperationListener() {
            @Override
            public void onMacSessionKeyLoadStarted() {
                resetMacSessionKey();
                listener.onMacSessionKeyLoadStarted();
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
                storeMacSessionKey(macSessionKeyLoadRequest.getSessionKey());
                listener.onMacSessionKeyLoadSuccess();
            }

            @Override
            public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error) {
                resetMacSessionKey();
                listener.onMacSessionKeyLoadFailure(error);
            }
        };

        macSessionKeyLoadOperationListener.onMacSessionKeyLoadStarted();

        if( macSessionKeyLoadRequest != null && StringUtil.isNotBlank(macSessionKeyLoadRequest.getSessionKey()) ) {
            macSessionKeyLoadOperationListener.onMacSessionKeyLoadSuccess();
        } else {
            macSessionKeyLoadOperationListener.onMacSessionKeyLoadFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
        }
    }

    /**
     * Loads the MAC key, then the PIN key, starting the PIN load only after the MAC load succeeds.
     * Either failure clears both cached keys and is reported first to the caller and then to each
     * internal listener; overall success after the PIN load follows the same order.
     * keysLoadRequest must be non-null.
     */
    public void loadSessionKeys(final IngenicoRbaWrapper rbaWrapper, final IngenicoSessionKeysLoadRequest keysLoadRequest, final IngenicoSessionKeysLoadOperationListener listener) {
        // Forwards to the caller's listener and, for the overall result, to the internal listeners too.
        final IngenicoSessionKeysLoadOperationListener listenerLocal = new IngenicoSessionKeysLoadOperationListener() {
            @Override
            public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
                clearSessionKeys();
                listener.onSessionKeysLoadFailure(error);
                // The internal listener list is copied under its lock, so a listener can add or
                // remove itself during the callback without disturbing this loop.
                List<IngenicoSessionKeysLoadOperationListener> listenersCopy;
                synchronized (sessionKeysListeners) {
                    listenersCopy = new ArrayList<>(sessionKeysListeners);
                }
                for (IngenicoSessionKeysLoadOperationListener sessionKeysListener : listenersCopy) {
                    sessionKeysListener.onSessionKeysLoadFailure(error);
                }
            }

            @Override
            public void onSessionKeysLoadSuccess() {
                listener.onSessionKeysLoadSuccess();
                for (IngenicoSessionKeysLoadOperationListener sessionKeysListener : new ArrayList<>(sessionKeysListeners)) {
                    sessionKeysListener.onSessionKeysLoadSuccess();
                }
            }

            @Override
            public void onMacSessionKeyLoadStarted() {
                listener.onMacSessionKeyLoadStarted();
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
                listener.onMacSessionKeyLoadSuccess();
            }

            @Override
            public void onPinSessionKeyLoadStarted() {
                listener.onPinSessionKeyLoadStarted();
            }

            @Override
            public void onPinSessionKeyLoadSuccess() {
                listener.onPinSessionKeyLoadSuccess();
            }
        };
       // The MAC key comes from the combined request; a blank one fails here, and the PIN load is
       // never started.
       final IngenicoMacSessionKeyLoadRequest macSessionKeyLoadRequest = new IngenicoMacSessionKeyLoadRequest(keysLoadRequest.getMacSessionKey());
       loadMacSessionKey(rbaWrapper, macSessionKeyLoadRequest, new IngenicoMacSessionKeyLoadOperationListener() {
           @Override
           public void onMacSessionKeyLoadStarted() {
               listenerLocal.onMacSessionKeyLoadStarted();
           }

           @Override
           public void onMacSessionKeyLoadSuccess() {
               listenerLocal.onMacSessionKeyLoadSuccess();
               final IngenicoPinSessionKeyLoadRequest pinSessionKeyLoadRequest = new IngenicoPinSessionKeyLoadRequest(keysLoadRequest.getPinSessionKey());
               loadPinSessionKey(rbaWrapper, pinSessionKeyLoadRequest, new IngenicoPinSessionKeyLoadOperationListener() {
                   @Override
                   public void onPinSessionKeyLoadStarted() {
                       listenerLocal.onPinSessionKeyLoadStarted();
                   }

                   @Override
                   public void onPinSessionKeyLoadSuccess() {
                       // The per-key success is reported before the overall success, so the caller
                       // sees both, in that order.
                       listenerLocal.onPinSessionKeyLoadSuccess();
                       listenerLocal.onSessionKeysLoadSuccess();
                   }

                   @Override
                   public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error) {
                       listenerLocal.onSessionKeysLoadFailure(error);
                   }
               });
           }

           @Override
           public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error) {
               listenerLocal.onSessionKeysLoadFailure(error);
           }
       });
    }

    /**
     * Reads under the PIN lock, so the value matches the last store or reset made under that same
     * lock.
     */
    public boolean isPinSessionKeyLoaded() {
        boolean retVal;
        synchronized (pinLock) {
            retVal = pinSessionKeyLoaded;
        }
        return retVal;
    }


    public boolean isMacSessionKeyLoaded() {
        boolean retVal;
        synchronized (macLock) {
            retVal = macSessionKeyLoaded;
        }
        return retVal;
    }

    /**
     * Returns null whenever the MAC key is not loaded, because a reset clears the key together
     * with the flag.
     */
    public String getMacSessionKey() {
        String retVal;
        synchronized (macLock) {
            retVal = macSessionKey;
        }
        return retVal;
    }


    /**
     * Flag and key change together under the lock; these reset and store helpers are called only
     * from the load listeners and from clearSessionKeys.
     */
    private void resetPinSessionKey() {
        synchronized (pinLock) {
            pinSessionKeyLoaded = false;
            pinSessionKey = null;
        }
    }

    private void resetMacSessionKey() {
        synchronized (macLock) {
            macSessionKeyLoaded = false;
            macSessionKey = null;
        }
    }

    private void storePinSessionKey(String sessionKey) {
        synchronized (pinLock) {
            pinSessionKeyLoaded = true;
            pinSessionKey = sessionKey;
        }
    }


    private void storeMacSessionKey(String sessionKey) {
        synchronized (macLock) {
            macSessionKeyLoaded = true;
            macSessionKey = sessionKey;
        }
    }


    /**
     * Clears the PIN pair, then the MAC pair; each pair is cleared atomically under its own lock,
     * but the two pairs are not cleared in one step.
     */
    public void clearSessionKeys() {
        resetPinSessionKey();
        resetMacSessionKey();
    }


    public String getCardReaderModel() {
        return cardReaderModel;
    }

    /**
     * The model string drives the model checks below and the bundle lookups; until it is set,
     * every model-name check returns false.
     */
    public void setCardReaderModel(String cardReaderModel) {
        this.cardReaderModel = cardReaderModel;
    }


    /**
     * The server's country when it gives one; else the cached terminal configuration's, UNSET when none is cached.
     */
    public ECLCountryCode getTerminalCountryCode() {
        if (serverTerminalConfiguration != null && ECLCountryCode.isValidCountryCode(serverTerminalConfiguration.getCountryCode())) {
            return serverTerminalConfiguration.getCountryCode();
        }
        if (terminalConfiguration != null) {
            return terminalConfiguration.getCountryCode();
        }
        else {
            return ECLCountryCode.UNSET;
        }
    }

    /**
     * Returns Unset only when the cached configuration is null; otherwise it returns whatever that
     * configuration holds.
     */
    public PinEncryptionMethod getTerminalPinEncryptionMethod() {
        if (terminalConfiguration != null) {
            return terminalConfiguration.getPinEncryptionMethod();
        }
        else {
            return PinEncryptionMethod.Unset;
        }
    }


    public void setIngenicoRbaWrapperUpdateListener(IngenicoRbaWrapperUpdateListener rbaWrapperUpdateListener) {
        this.rbaWrapperUpdateListener = rbaWrapperUpdateListener;
    }

    /**
     * Registers a listener for the overall result of every later loadSessionKeys call; adding the
     * same listener twice keeps a single entry.
     */
    public void addInternalSessionKeysLoadOperationListener(IngenicoSessionKeysLoadOperationListener listener) {
        synchronized (sessionKeysListeners) {
            if (sessionKeysListeners.contains(listener) == false) {
                sessionKeysListeners.add(listener);
            }
        }
    }

    public void removeInternalSessionKeysLoadOperationListener(IngenicoSessionKeysLoadOperationListener listener) {
        synchronized (sessionKeysListeners) {
            sessionKeysListeners.remove(listener);
        }
    }

    /**
     * Case-insensitive match against five model names; a null model gives false.
     */
    public boolean isTouchDevice() {
        return cardReaderModel != null &&
                (cardReaderModel.compareToIgnoreCase("isc250") == 0 ||
                        cardReaderModel.compareToIgnoreCase("l3600ts") == 0 ||
                        cardReaderModel.compareToIgnoreCase("l5000") == 0 ||
                        cardReaderModel.compareToIgnoreCase("dx8000") == 0 ||
                        cardReaderModel.compareToIgnoreCase("rx7000") == 0);
    }

    /**
     * Two of the touch models, so any model that passes this check also passes isTouchDevice.
     */
    public boolean isTouchUppDevice() {
        return cardReaderModel != null &&
                (cardReaderModel.compareToIgnoreCase("l3600ts") == 0 ||
                        cardReaderModel.compareToIgnoreCase("l5000") == 0 );
    }

    /**
     * Uses the cached baseline when there is one, otherwise does one device read; returns UNKNOWN
     * when no baseline can be obtained.
     */
    public ECLTriState doesDeviceSupportPinCvm(IngenicoRbaWrapper rbaWrapper) {
        ECLTriState retVal = ECLTriState.UNKNOWN;
        IngenicoEmvTerminalCapabilities capabilitiesBaseline = getTerminalCapabilitiesBaseline(rbaWrapper, false);
        if (capabilitiesBaseline != null) {
            retVal = capabilitiesBaseline.supportsPinCvm();
        }
        return retVal;
    }

    /**
     * Same lookup as the PIN check, but it asks the baseline about signature support.
     */
    public ECLTriState doesDeviceSupportSignatureCvm(IngenicoRbaWrapper rbaWrapper) {
        ECLTriState retVal = ECLTriState.UNKNOWN;
        IngenicoEmvTerminalCapabilities capabilitiesBaseline = getTerminalCapabilitiesBaseline(rbaWrapper, false);
        if (capabilitiesBaseline != null) {
            retVal = capabilitiesBaseline.supportsSignatureCvm();
        }
        return retVal;
    }

    public ECLTerminalDeviceType getTerminalDeviceType() {
        ECLTerminalDeviceType terminalDeviceType = ECLTerminalDeviceType.UNKNOWN;
        getCardReaderBundleManifest();
        return terminalDeviceType;
    }

    public boolean isUnattendedDevice() {
        return ECLTerminalDeviceType.isUnattended(getTerminalDeviceType());
    }

    /**
     * Two model names, both also in the touch list.
     */
    public boolean isAxiumDevice() {
        return cardReaderModel != null &&
               (cardReaderModel.compareToIgnoreCase("dx8000") == 0 ||
               cardReaderModel.compareToIgnoreCase("rx7000") == 0);
    }

    /**
     * Two model names; the first is also the only model accepted by isUnattendedRbaDevice, and the
     * second the only one accepted by doesDeviceRequireInPosConfirmation.
     */
    public boolean isUnattendedKeylessDevice() {
        return cardReaderModel != null &&
                (cardReaderModel.compareToIgnoreCase("iuc285") == 0 ||
                cardReaderModel.compareToIgnoreCase("s3000") == 0);
    }

    public boolean isUnattendedRbaDevice() {
        return cardReaderModel != null && cardReaderModel.compareToIgnoreCase("iuc285") == 0;
    }

    /**
     * Matches a single model name, ignoring case.
     */
    public boolean isInsertAndSwipeCombined() {
        return cardReaderModel != null && cardReaderModel.compareToIgnoreCase("s4000") == 0;
    }

    /**
     * Clears the card-brand timeouts and both session keys; the cached terminal and server
     * configurations are kept.
     */
    public void clearCachedConfig() {
        cardBrandTimeouts = null;
        clearSessionKeys();
    }
}
