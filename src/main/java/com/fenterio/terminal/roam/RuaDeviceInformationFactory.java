/*
 * Static helpers that query a connected reader through the device manager and fill a shared
 * RuaDeviceInformation object, reporting through a RuaDeviceInformationListener.
 * getDeviceInformation seeds the SDK version, app name, model and config version, then
 * DeviceCapabilitiesHandler adds the serial number and calls getDeviceInformationVersionInfo with
 * a StatisticsChainListener. That listener turns a version success into a getDeviceStatistics
 * call, whose outcome reaches the caller. getBatteryStatus is a separate single request. Every
 * handler is wrapped by the connectivity helper before it goes to the device manager.
 */
package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.util.RoamUtil;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.FileVersionInfo;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.util.List;
import java.util.Map;

/**
 * Gets the RuaDeviceInformation object using a RuaDeviceInformationListener in a Daisy Chain like method.
 * Each request runs its command and then runs the next method in the Chain.
 * Upon Failure of readVersion or getDeviceStatistics the Caller will be notified.
 * Note* getDeviceCapabilities > readVersion > getDeviceStatistics
 */
public abstract class RuaDeviceInformationFactory {

    private static final CommerceLogger logger = CommerceLogger.getLogger(RuaDeviceInformationFactory.class);


    /**
     * Turns an Integer parameter into its decimal string, so 42 becomes "42", and gives null when
     * the key is absent; a value of any other type makes the cast throw ClassCastException.
     */
    private static String getParameterAsString(final Map<Parameter, Object> responseData, final Parameter key) {
        final String value;
        Integer intValue = (Integer) responseData.get(key);
        if (intValue == null) {
            value = null;
        } else {
            value = intValue.toString();
        }
        return value;
    }

    // Remove ALL non-printable ASCII characters and trim the result
    public static String cleanString(final String text) {
         // Only characters from space (0x20) to tilde (0x7E) survive, so tabs, newlines, NULs and
         // all non-ASCII characters go; for example, "AB12" followed by a NUL and a newline
         // becomes "AB12". Null input gives null.
         String output = null;
         if (text != null) {
             output = text.replaceAll("[^\\x20-\\x7e]", "").trim();
         }
         return output;
    }

    /**
     * Get the battery level of the device
     */
    public static void getBatteryStatus(final RuaDeviceInformationListener listener,
                                  final DeviceManager manager,
                                  final RuaConnectivityHelper helper,
                                  final RuaDeviceInformation deviceInformation) {

        // Not part of the chain: on success it reports straight to the listener with the battery
        // level set, and nothing else is queried.
        manager.getBatteryStatus(helper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(final ProgressMessage progressMessage, final String additionalMessage) {

            }

            @Override
            public void onResponse(final Map<Parameter, Object> responseData) {
                final ResponseCode responseCode = (ResponseCode) responseData.get(Parameter.ResponseCode);
                if (responseCode == ResponseCode.Success) {
                    // A missing BatteryLevel sets the level to null and still reports success.
                    final String batteryLevel = RuaDeviceInformationFactory.getParameterAsString(responseData, Parameter.BatteryLevel);
                    deviceInformation.setBatteryLevel(batteryLevel);
                    listener.ruaDeviceInformationRetrievalSucceeded(deviceInformation);
                } else {
                    // Each request in this class maps failures the same way: a present ErrorCode
                    // goes through RuaErrorMapper, and a failure with no ErrorCode is reported as
                    // IoError.
                    final ErrorCode errorCode = (ErrorCode) responseData.get(Parameter.ErrorCode);

                    final RuaWrapperError ruaWrapperError;
                    if (errorCode != null) {
                        logger.error("getBatteryStatus failed with {}", errorCode.toString());
                        ruaWrapperError = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
                    } else {
                        logger.error("getBatteryStatus failed with null errorCode");
                        ruaWrapperError = RuaWrapperError.CommunicationError.IoError;
                    }

                    listener.ruaDeviceInformationRetrievalFailed(ruaWrapperError);
                }
            }
        }));
    }


    /**
     * Get the base device info
     */
    public static void getDeviceInformation(final boolean pairingCapable,
                                     final RuaConnectivityHelper helper,
                                     RuaDeviceInformationListener listener,
                                     final DeviceManager manager) {

        // A fresh object per call, filled in by each link in turn and handed to the listener only
        // when getDeviceStatistics succeeds.
        final RuaDeviceInformation deviceInformation = new RuaDeviceInformation();
        deviceInformation.setRuaSdkVersion(RoamReaderUnifiedAPI.getApiVersion());
        deviceInformation.setPaymentAppName("RUA");
        // The model starts as the enum name of the manager's device type; readVersion may later
        // append "CL3".
        deviceInformation.setDeviceModel(manager.getType().name());
        deviceInformation.setFenterioConfigVersion(helper.getFenterioConfigVersion());

        // getDeviceCapabilities provides the Serial Number.
        manager.getConfigurationManager().getDeviceCapabilities(helper.createRuaDeviceResponseHandler(new DeviceCapabilitiesHandler(deviceInformation, pairingCapable, helper, listener, manager)));
    }



    /**
     * Gets the Version of the Connected RUA Device
     */

    public static void getDeviceInformationVersionInfo(final boolean pairingCapable, final RuaDeviceInformation deviceInformation,
                                                 final RuaConnectivityHelper helper,
                                                 final RuaDeviceInformationListener listener,
                                                 final DeviceManager manager) {

        manager.getConfigurationManager().readVersion(helper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(final ProgressMessage progressMessage, final String additionalMessage) {

            }

            @Override
            public void onResponse(final Map<Parameter, Object> responseData) {
                final ResponseCode responseCode = (ResponseCode) responseData.get(Parameter.ResponseCode);
                if (responseCode == ResponseCode.Success) {
                    final ReaderVersionInfo versionInfo = (ReaderVersionInfo) responseData.get(Parameter.ReaderVersionInfo);

                    // A success that carries no ReaderVersionInfo still reports success, with none
                    // of the version fields set.
                    if (versionInfo != null) {
                        deviceInformation.setReaderVersionInfo(versionInfo);

                        final String productSerialNumber = RuaDeviceInformationFactory.cleanString(versionInfo.getProductSerialNumber());
                        deviceInformation.setProductSerialNumber(productSerialNumber);
                        logger.debug("Product serial number: {}", productSerialNumber);

                        // If we failed to get the serial number from the Capabilities then get it from Product Serial Number.
                        if (deviceInformation.getSerialNumber() == null || deviceInformation.getSerialNumber().isEmpty()) {
                            deviceInformation.setSerialNumber(productSerialNumber);
                        }

                        deviceInformation.setOsVersion(RuaDeviceInformationFactory.cleanString(versionInfo.getEmvKernelVersion()));
                        deviceInformation.setMacAddress(RuaDeviceInformationFactory.cleanString(versionInfo.getBluetoothMacAddress()));

                        // Uses the MAC address cleaned just above, so this call must follow
                        // setMacAddress.
                        deviceInformation.setCapableOfPairing(helper.capableOfPairing(pairingCapable, deviceInformation.getMacAddress()));

                        final List<FileVersionInfo> userFileVersions = versionInfo.getUserFileVersions();
                        final FileVersionInfo controlFileVersion = versionInfo.getControlFileVersion();

                        // Collects the payment app version: the user file text followed directly
                        // by the control file text.
                        final StringBuilder sb = new StringBuilder();
                        if (userFileVersions != null) {
                            final StringBuilder firmwareVersion = new StringBuilder();
                            // Entries are joined with no separator, so (version "1.2", verFlag
                            // "A") and ("3", "B") give "1.2.A3.B". A null part appears as the text
                            // "null", because cleanString returns null for null input.
                            for (FileVersionInfo fileVersionInfo : userFileVersions) {
                                firmwareVersion.append(RuaDeviceInformationFactory.cleanString(fileVersionInfo.version));
                                firmwareVersion.append(".");
                                firmwareVersion.append(RuaDeviceInformationFactory.cleanString(fileVersionInfo.verFlag));
                            }
                            // An empty user file list leaves appVersion unset.
                            if (firmwareVersion.length() > 0) {
                                final String version = firmwareVersion.toString();
                                deviceInformation.setAppVersion(version);
                                logger.info("firmware version: {}", version);
                                sb.append(version);
                            }
                        }
                        if (controlFileVersion != null) {
                            final StringBuilder controlVersion = new StringBuilder();
                            // A control file with version "5" and verFlag "X" gives "CTRL5.X";
                            // after the user text above, the result is "1.2.A3.BCTRL5.X".
                            controlVersion.append("CTRL");
                            controlVersion.append(RuaDeviceInformationFactory.cleanString(controlFileVersion.version));
                            controlVersion.append(".");
                            controlVersion.append(RuaDeviceInformationFactory.cleanString(controlFileVersion.verFlag));
                            if (controlVersion.length() > 0) {
                                logger.info("Firmware CTRL: {}", controlVersion.toString());
                                sb.append(controlVersion.toString());
                            }
                        }

                        // paymentAppVersion is set only when at least one of the two parts was
                        // produced.
                        if (sb.length() > 0) {
                            deviceInformation.setPaymentAppVersion(sb.toString());
                        }

                        /*
                         * CL3 Moby5500 models are identified with the
                         * string "CL3" at the end of the model name
                         */
                        final String deviceModel = deviceInformation.getDeviceModel();
                        // The check depends on the cleaned product serial and on the app version
                        // built above, so it must run after both are set; a model of "MOBY5500"
                        // becomes "MOBY5500CL3".
                        if (!ECLStringUtil.isNullOrEmpty(deviceModel, true)) {
                            if (manager.getType() == DeviceType.MOBY5500) {
                                final RoamUtil.Moby5500DeviceType deviceType =
                                        RoamUtil.getMoby5500DeviceType(productSerialNumber, deviceInformation.getAppVersion());
                                if (deviceType == RoamUtil.Moby5500DeviceType.CL3) {
                                    deviceInformation.setDeviceModel(deviceModel + "CL3");
                                }
                            }
                        }
                    }

                    // When reached through DeviceCapabilitiesHandler, the listener is a
                    // StatisticsChainListener, so this success starts the statistics step and does
                    // not yet notify the caller.
                    listener.ruaDeviceInformationRetrievalSucceeded(deviceInformation);
                } else {
                    final ErrorCode errorCode = (ErrorCode) responseData.get(Parameter.ErrorCode);

                    final RuaWrapperError ruaWrapperError;
                    if (errorCode != null) {
                        logger.error("readVersion failed with {}", errorCode.toString());
                        ruaWrapperError = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
                    } else {
                        logger.error("readVersion failed with null errorCode");
                        ruaWrapperError = RuaWrapperError.CommunicationError.IoError;
                    }
                    // A readVersion failure ends the chain: statistics are never requested and the
                    // caller gets this error.
                    listener.ruaDeviceInformationRetrievalFailed(ruaWrapperError);
                }
            }
        }));

    }

    /**
     * Get the device statistics
     */
    public static void getDeviceStatistics(final RuaDeviceInformationListener listener,
                                    final DeviceManager manager,
                                    final RuaConnectivityHelper helper,
                                    final RuaDeviceInformation deviceInformation) {
        // Last link of the chain: its outcome goes straight to the caller's listener.
        manager.getDeviceStatistics(helper.createRuaDeviceResponseHandler(new DeviceResponseHandler() {
            @Override
            public void onProgress(final ProgressMessage progressMessage, final String additionalMessage) {

            }

            @Override
            public void onResponse(final Map<Parameter, Object> responseData) {
                final ResponseCode responseCode = (ResponseCode) responseData.get(Parameter.ResponseCode);
                if (responseCode == ResponseCode.Success) {

                    // Each counter is read as an Integer and stored as a string, or as null when
                    // the device omits it; a missing counter does not turn the response into a
                    // failure.
                    final String countPowerOn = RuaDeviceInformationFactory.getParameterAsString(responseData, Parameter.SystemCountPowerON);
                    deviceInformation.setCountPowerOns(countPowerOn);

                    final String countMsrSwipes = RuaDeviceInformationFactory.getParameterAsString(responseData, Parameter.SystemCountTotalSwipes);
                    deviceInformation.setCountMsrSwipes(countMsrSwipes);

                    final String countBadSwipes = RuaDeviceInformationFactory.getParameterAsString(responseData, Parameter.SystemCountBadSwipes);
                    deviceInformation.setCountBadMsrSwipeReads(countBadSwipes);

                    final String countFallbackSwipes = RuaDeviceInformationFactory.getParameterAsString(responseData, Parameter.SystemCountFallbackSwipes);
                    deviceInformation.setCountFallbackSwipes(countFallbackSwipes);

                    final String countChipInsertions = RuaDeviceInformationFactory.getParameterAsString(responseData, Parameter.SystemCountChipInsertions);
                    deviceInformation.setCountChipInsertions(countChipInsertions);

                    // The only success the caller sees from the chain; the object carries every
                    // field gathered by the earlier steps.
                    listener.ruaDeviceInformationRetrievalSucceeded(deviceInformation);

                } else {
                    final ErrorCode errorCode = (ErrorCode) responseData.get(Parameter.ErrorCode);

                    final RuaWrapperError ruaWrapperError;
                    if (errorCode != null) {
                        logger.error("getDeviceStatistics failed with {}", errorCode.toString());
                        ruaWrapperError = RuaErrorMapper.convertRuaErrorToWrapperError(errorCode);
                    } else {
                        logger.error("getDeviceStatistics failed with null errorCode");
                        ruaWrapperError = RuaWrapperError.CommunicationError.IoError;
                    }

                    listener.ruaDeviceInformationRetrievalFailed(ruaWrapperError);
                }
            }
        }));
    }

    /**
     * When retrieval of the device information succeeds or fails, this listener gets called.
     */
    public interface RuaDeviceInformationListener {
        /**
         * Gets the mapped error from a readVersion, statistics or battery failure; a failed
         * getDeviceCapabilities never arrives here.
         */
        void ruaDeviceInformationRetrievalFailed(final RuaWrapperError ruaWrapperError);
        void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation deviceInformation);
    }
}
