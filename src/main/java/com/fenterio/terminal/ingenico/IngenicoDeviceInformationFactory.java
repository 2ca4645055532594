/*
 * Builds an IngenicoDeviceInformation snapshot of a connected terminal from two RBA requests and a
 * batch of configuration parameter reads. getDeviceInformation sets the order: loadUnitData sends
 * the unit-data message, loadHealthStatus sends the health-status message and refines the model,
 * and loadConfigurationParameters reads and converts stored settings. The converted settings
 * include pinless debit amounts and BMS information, which is moved to JSON form on the device
 * when found in legacy form. Each loader reads results through the one shared responseReader right
 * after its own send, and all steps write into the same information object. The device model is
 * set first from the unit-data device string and may be overwritten from the health-status device
 * name.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLEmvContactlessKernelVersion;
import com.fenterio.commerce.ECLEmvKernelVersion;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.terminal.ingenico.dto.BmsInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.operation.RbaMessageSender;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoDeviceInformationFactory
{
  private static final Logger logger = LoggerFactory.getLogger(IngenicoDeviceInformationFactory.class);
  private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoDeviceInformationFactory.class.getName());

  /**
   * Reads result parameters by ID; because it is shared, each group of getParameter calls belongs
   * to the message sent just before it, so reads must stay after their own send and its success
   * check.
   */
  private final IngenicoParameterReader responseReader = new IngenicoParameterReader();

  /**
   * With loadingUnitDataOnly set, the object comes back even when the unit-data request failed,
   * holding only what was set before the failure. Otherwise configuration parameters are read only
   * after both requests succeed. The recovery flag reaches the unit-data send alone.
   */
  public IngenicoDeviceInformation getDeviceInformation(IngenicoRbaWrapper rbaWrapper, boolean recovery, boolean loadingUnitDataOnly, Context context)
  {
    // loading stops and null is returned if unit data or health status cannot be read (unless only unit data is requested)
    IngenicoDeviceInformation di = new IngenicoDeviceInformation();

    RbaOperationFacade rbaOperationFacade = RbaOperationFacade.instance;
    // Timeouts go on the facade singleton before the first request so they apply to the requests
    // that follow.
    rbaOperationFacade.setTimeouts(0, 2, 2);

    boolean unitDataLoaded = this.loadUnitData(rbaWrapper, di, recovery, context);
    if (loadingUnitDataOnly)
    {
      return di;
    }

    // Short-circuit order: health status is requested only after unit data loaded, so the app
    // version stored by loadUnitData is already there for resolveDeviceModel.
    if (!unitDataLoaded || !this.loadHealthStatus(rbaWrapper, di))
    {
      return null;
    }

    // Stored only on the full path; a unit-data-only result never gets the SDK version.
    di.setRbaSdkVersion(rbaOperationFacade.getVersion());

    // Runs after both loaders because it checks isUppDevice and the app version, which they fill
    // in.
    this.loadConfigurationParameters(rbaWrapper, di);

    // determine if signature capture is supported
    boolean iscDevice = ((di.getDeviceName() != null) && di.getDeviceName().toUpperCase().contains("ISC"));
    boolean penUnsupported = ((di.getPenStatus() != null) && di.getPenStatus().toUpperCase().contains("UNSUPPORTED"));
    // A device name containing ISC enables signature capture regardless of the pen. Otherwise
    // capture is enabled unless the pen status contains UNSUPPORTED in any case, so a null pen
    // status counts as supported. Example: name "ISC250" with pen "Unsupported" gives true; name
    // "L3000" with pen "unsupported" gives false.
    di.setSignatureCaptureSupported(iscDevice || !penUnsupported);

    return di;
  }

  /**
   * Sends the unit-data request, with recovery when asked, and copies each reported value into di.
   * Returns false before touching di if the send does not succeed.
   */
  private boolean loadUnitData(IngenicoRbaWrapper rbaWrapper, IngenicoDeviceInformation di, boolean recovery, Context context)
  {
    // Each loader sets sync mode on the shared facade itself before sending, rather than relying
    // on an earlier call.
    RbaOperationFacade.instance.setProcessMessageSyncMode();

    ERROR_ID result = RbaMessageSender.instance.sendMessageWithRecovery(rbaWrapper, MESSAGE_ID.M07_UNIT_DATA, null, null, recovery);
    if (result != ERROR_ID.RESULT_SUCCESS)
    {
      return false;
    }

    String appVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_APPLICATION_VERSION);
    di.setAppVersion(appVersion);

    String deviceNameModel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_DEVICE);
    // Must follow setAppVersion, because the lk2500 branch in applyDeviceNameModel reads
    // di.getAppVersion().
    this.applyDeviceNameModel(di, deviceNameModel);

    String serialNumber = this.responseReader.getParameter(PARAMETER_ID.P07_RES_UNIT_SERIAL_NUMBER);
    di.setSerialNumber(serialNumber);

    String ramSize = this.responseReader.getParameter(PARAMETER_ID.P07_RES_RAM_SIZE);
    di.setRamSize(ramSize);

    String flashSize = this.responseReader.getParameter(PARAMETER_ID.P07_RES_FLASH_SIZE);
    di.setFlashSize(flashSize);

    String digitizerVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_DIGITIZER_VERSION);
    // Overwritten by loadHealthStatus with its own digitizer version whenever that request
    // succeeds.
    di.setDigitizerVersion(digitizerVersion);

    String securityModuleVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_SECURITY_MODULE_VERSION);
    di.setSecurityModuleVersion(securityModuleVersion);

    String osVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_OS_VERSION);
    di.setOsVersion(osVersion);

    String eftlVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_EFTL_VERSION);
    di.setEftlVersion(eftlVersion);

    String eftpVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_EFTP_VERSION);
    di.setEftpVersion(eftpVersion);

    String pciVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_PCI_VERSION);
    di.setPciVersion(pciVersion);

    String batteryChargingState = this.responseReader.getParameter(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_CHRG_STAT);
    di.setBatteryChargingState(batteryChargingState);

    String batteryLevel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_MOB_DEV_BATTERY_LEVEL);
    di.setBatteryLevel(batteryLevel);

    // retrieve kernel info
    String emvKernelVersion = this.responseReader.getParameter(PARAMETER_ID.P07_RES_EMV_DC_KERNEL_TYPE);
    // Contactless kernel types, one per card brand, passed on exactly as read.
    String visaKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_VISA_PAYWAVE_KERNEL_TYPE);
    String mcKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_PAYPASS_V3_KERNEL_TYPE);
    String ddiKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_DPAS_KERNEL_TYPE);
    String amexKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_EXPRESSPAY_V3_KERNEL_TYPE);
    String cupKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_UPI_KERNEL_TYPE);
    String interacKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_INTERAC_KERNEL_TYPE);
    String jcbKernel = this.responseReader.getParameter(PARAMETER_ID.P07_RES_CLESS_JSPEEDY_KERNEL_TYPE);

    // the third kernel version argument is a fixed value
    List<ECLEmvContactlessKernelVersion> kernelVersionList = new ArrayList<ECLEmvContactlessKernelVersion>()
    {
      {
        // Anonymous ArrayList subclass whose initializer adds one entry per brand in this fixed
        // order; the kernel strings it captures are effectively final locals.
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.VISA, visaKernel));
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.MASTERCARD, mcKernel));
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.AMERICAN_EXPRESS, amexKernel));
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.DISCOVER, ddiKernel));
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.CUP, cupKernel));
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.JCB, jcbKernel));
        add(new ECLEmvContactlessKernelVersion(ECLCardBrand.INTERAC, interacKernel));
      }
    };
    // Combines the contact kernel type and the seven contactless entries into a single kernel
    // version object.
    di.setEmvKernelVersion(new ECLEmvKernelVersion(kernelVersionList, emvKernelVersion, "2.01"));

    return true;
  }

  /**
   * Splits the device string at its first dash into model and hardware configuration reference,
   * then renames a few models. Example: "ipp320-31T01" gives model "ipp320V4" and reference
   * "31T01"; "lk2500" with no dash keeps the whole string as model with a null reference, then
   * becomes "lk2500V2" if the stored app version is supported. A null di or string leaves di
   * unchanged.
   */
  protected void applyDeviceNameModel(IngenicoDeviceInformation di, String deviceNameModel)
  {
    if ((di == null) || (deviceNameModel == null))
    {
      return;
    }

    String deviceModel = null;
    String hardwareConfigReference = null;

    int dashIndex = deviceNameModel.indexOf('-');
    if (dashIndex == -1)
    {
      //If there's no '-' found treat the string as a "pure" model
      deviceModel = deviceNameModel;
    }
    else
    {
      // Only the first dash splits, so "a-b-c" yields model "a" and reference "b-c".
      deviceModel = deviceNameModel.substring(0, dashIndex);
      // Tested on the whole lower-cased string, so the part after the dash decides whether V4 is
      // appended.
      if(deviceNameModel.toLowerCase().startsWith("ipp320-31t"))
      {
        deviceModel = deviceModel + "V4";
      }
      hardwareConfigReference = deviceNameModel.substring(dashIndex+1);
    }

    // The checks below compare lower-cased prefixes only and are exclusive, so the first matching
    // prefix decides; any other model is kept as derived above.
    if (deviceModel.toLowerCase().startsWith("lk2500"))
    {
      // differentiate the lk2500 by a supported app version
      if (isAppVersionSupported(di.getAppVersion()))
      {
        deviceModel += "V2";
      }
    }
    // known startup device names that need to be mapped to a known device model, otherwise, the model derived from the device name will be used
    else if (deviceModel.toLowerCase().startsWith("imp657"))
    {
      deviceModel = "iSMP4";
    }
    else if (deviceModel.toLowerCase().startsWith("imp627"))
    {
      deviceModel = "iSMP4n";
    }
    // default to above device model determined for the rest

    di.setDeviceModel(deviceModel);
    // When the string had no dash this stores a null reference, replacing any earlier value.
    di.setHardwareConfigReference(hardwareConfigReference);
  }

  /**
   * Sends the health-status request with request type "0" and no recovery option, copies the
   * reported values and counters into di, then refines the device model. Returns false before
   * touching di if the send does not succeed.
   */
  private boolean loadHealthStatus(IngenicoRbaWrapper rbaWrapper, IngenicoDeviceInformation di)
  {
    RbaOperationFacade.instance.setProcessMessageSyncMode();

    List<ParamData> inputParamList = new ArrayList<ParamData>();
    inputParamList.add(new ParamData(PARAMETER_ID.P08_REQ_REQUEST_TYPE, "0", 0));

    ERROR_ID result = RbaMessageSender.instance.sendMessage(rbaWrapper, MESSAGE_ID.M08_HEALTH_STAT, inputParamList, null);
    if (result != ERROR_ID.RESULT_SUCCESS)
    {
      return false;
    }

    String deviceName = this.responseReader.getParameter(PARAMETER_ID.P08_RES_DEVICE_NAME);
    di.setDeviceName(deviceName);

    String tdaVersion = this.responseReader.getParameter(PARAMETER_ID.P08_RES_TDA_VERSION);
    di.setTdaVersion(tdaVersion);

    String manufactureDate = this.responseReader.getParameter(PARAMETER_ID.P08_RES_MANUFACTURE_DATE);
    di.setManufactureDate(manufactureDate);

    String cpemType = this.responseReader.getParameter(PARAMETER_ID.P08_RES_CPEM_TYPE);
    di.setCpemType(cpemType);

    String penStatus = this.responseReader.getParameter(PARAMETER_ID.P08_RES_PEN_STATUS);
    di.setPenStatus(penStatus);

    String applicationName = this.responseReader.getParameter(PARAMETER_ID.P08_RES_APP_NAME);
    di.setPaymentAppName(applicationName);

    String applicationVersion = this.responseReader.getParameter(PARAMETER_ID.P08_RES_APP_VERSION);
    di.setPaymentAppVersion(applicationVersion);

    String securityLibVersion = this.responseReader.getParameter(PARAMETER_ID.P08_RES_SECURITY_LIB_VERSION);
    di.setSecurityLibVersion(securityLibVersion);

    String manufactureId = this.responseReader.getParameter(PARAMETER_ID.P08_RES_MANUFACTURE_ID);
    di.setManufactureId(manufactureId);

    String digitizerVersion = this.responseReader.getParameter(PARAMETER_ID.P08_RES_DIGITIZER_VERSION);
    di.setDigitizerVersion(digitizerVersion);

    String manufacturingSerialNumber = this.responseReader.getParameter(PARAMETER_ID.P08_RES_MANUFACTURING_SERIAL_NUMBER);
    di.setManufactureSerialNumber(manufacturingSerialNumber);

    String msrEnabled = this.responseReader.getParameter(PARAMETER_ID.P08_RES_S2_MSR_ENABLED);
    String smartEnabled = this.responseReader.getParameter(PARAMETER_ID.P08_RES_S2_SMART_ENABLED);
    String bcrEnabled = this.responseReader.getParameter(PARAMETER_ID.P08_RES_S2_BARCODE_ENABLED);

    String bluetoothSearching = this.responseReader.getParameter(PARAMETER_ID.P08_RES_S2_BLUETOOTH_SEARCHING);
    String bluetoothConnected = this.responseReader.getParameter(PARAMETER_ID.P08_RES_S2_BLUETOOTH_CONNECTED);
    String displayLightEnabled = this.responseReader.getParameter(PARAMETER_ID.P08_RES_S2_DISPLAY_LIGHT_ENABLED);

    String countMsrSwipes = this.responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_MSR_SWIPES);
    di.setCountMsrSwipes(countMsrSwipes);

    String countBadTrack1Reads = this.responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK1_READS);
    di.setCountBadTrack1Reads(countBadTrack1Reads);

    String countBadTrack2Reads = this.responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK2_READS);
    di.setCountBadTrack2Reads(countBadTrack2Reads);

    String countBadTrack3Reads = this.responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_BAD_TRACK3_READS);
    di.setCountBadTrack3Reads(countBadTrack3Reads);

    String countSignatures = this.responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_SIGNATURES);
    di.setCountSignatures(countSignatures);

    String countReboots = this.responseReader.getParameter(PARAMETER_ID.P08_RES_COUNT_REBOOT);
    di.setCountReboots(countReboots);

    // now that we have the device name from the health status, resolve the model
    this.resolveDeviceModel(di);

    return true;
  }

  /**
   * Overrides the model set by applyDeviceNameModel using the health-status device name. For UPP
   * devices the trimmed name is used only when the app version is supported, with lk2500 names
   * gaining V2; an unsupported version keeps the earlier model. Axium devices take the trimmed
   * name unconditionally, other devices keep the earlier model, and a null or blank name changes
   * nothing.
   */
  private void resolveDeviceModel(IngenicoDeviceInformation di)
  {
    String deviceName = di.getDeviceName();
    if (ECLStringUtil.isNullOrEmpty(deviceName, true))
    {
      return;
    }

    // for UPP models, whether the app version is supported affects the model that's set
    // the "V2" suffix is applied to lk2500 models when the app version is supported
    if (di.isUppDevice())
    {
      deviceName = deviceName.trim();

      String appVersion = di.getAppVersion();
      if (isAppVersionSupported(appVersion))
      {
        String deviceNameLower = deviceName.toLowerCase();
        if (deviceNameLower.startsWith("lk2500"))
        {
          // Example: " LK2500 " trims to "LK2500" and is stored as "LK2500V2"; the reported case
          // is kept.
          deviceName += "V2";
        }
        di.setDeviceModel(deviceName);
      }
    }
    else if (di.isAxiumDevice())
    {
      di.setDeviceModel(deviceName.trim());
    }
  }

  /**
   * Null or blank versions are unsupported. The trimmed version is compared with the threshold as
   * text, ignoring case, not as numbers: "7.82.01-0053" and "7.90.00" pass, "7.81.99" fails.
   */
  private boolean isAppVersionSupported(String appVersion)
  {
    return !ECLStringUtil.isNullOrEmpty(appVersion, true) && (appVersion.trim().compareToIgnoreCase("7.82.01-0053") >= 0);

  }

  /**
   * Converts the stored pinless debit setting into a brand-to-amount map and never returns null.
   * Null or empty input gives an empty map; text containing both braces is read as JSON, and
   * anything else as a single legacy whole-number amount. Every amount is created in USD, and
   * parse errors are logged, not thrown.
   */
  private Map<ECLCardBrand, ECLMoney> parsePinlessDebitAmounts(String pinlessDebitValue)
  {
    Map<ECLCardBrand, ECLMoney> pinlessDebitAmounts = new HashMap<>();

    if (pinlessDebitValue != null && !pinlessDebitValue.isEmpty())
    {
      // Check if this is the new JSON format
      if (pinlessDebitValue.contains("{") && pinlessDebitValue.contains("}"))
      {
        try
        {
          ObjectMapper objectMapper = new ObjectMapper();
          // Keys are brand names matched against ECLCardBrand constants after upper-casing, and
          // values are numeric strings. Example: an entry "<brand>":"1500" maps that brand's
          // constant to 1500 USD.
          Map<String, String> parsedMap = objectMapper.readValue(pinlessDebitValue, Map.class);

          for (Map.Entry<String, String> entry : parsedMap.entrySet())
          {
            // An unknown brand makes valueOf throw, which the catch logs; entries added before the
            // failing one stay in the returned map and the remaining ones are dropped.
            ECLCardBrand cardBrand = ECLCardBrand.valueOf(entry.getKey().toUpperCase());
            long amount = Long.parseLong(entry.getValue());
            pinlessDebitAmounts.put(cardBrand, new ECLMoney(ECLCurrencyCode.USD, amount));
          }
        }
        catch (Exception ex)
        {
          commerceLogger.error("Error parsing pinless debit amount JSON: " + ex.getMessage());
        }
      }
      // Fall back to ECLPinlessDebitPreference for legacy format
      else
      {
        try
        {
          // A non-numeric value such as "abc" is logged below and the empty map is returned.
          long amount = Long.parseLong(pinlessDebitValue);
          ECLPinlessDebitPreference preference = new ECLPinlessDebitPreference(true, new ECLMoney(ECLCurrencyCode.USD, amount));
          // ECLPinlessDebitPreference expands the single amount into its own per-brand map, which
          // replaces the empty one.
          pinlessDebitAmounts = preference.getPinlessDebitThresholdAmounts();
        }
        catch (NumberFormatException ex)
        {
          commerceLogger.error("Error parsing pinless debit amount: " + ex.getMessage());
        }
      }
    }

    return pinlessDebitAmounts;
  }

  /**
   * Reads the requested configuration parameters in one helper call and maps each into di,
   * sanitizing or trimming string values first. When BMS information is still stored in legacy
   * form it also writes the converted value back to the device.
   */
  private void loadConfigurationParameters(IngenicoRbaWrapper rbaWrapper, IngenicoDeviceInformation di)
  {
    IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    // EnumSet.of returns a mutable set, which lets the UTF-8 parameter be added below. The four
    // 14_10 to 14_13 entries are read only to convert legacy BMS information.
    EnumSet<IngenicoConfigurationParameterType> parameterTypes = EnumSet.of(
        IngenicoConfigurationParameterType.CONTACTLESS_GROUP_MODE,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_BRANDING,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION,
        IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE,
        IngenicoConfigurationParameterType.EMV_GROUP_POS_SUPPORT,
        IngenicoConfigurationParameterType.SECURITY_GROUP_ENCRYPTION_METHOD,
        IngenicoConfigurationParameterType.PIN_GROUP_PIN_MAX_LENGTH
    );

    // if the appVersion is supported, add "UseUTF8Encoding" to the parameterList
    if ((di.isUppDevice()) && isAppVersionSupported(di.getAppVersion()))
    {
      // Without this entry the parameter map has no UTF-8 value and encoding is reported as
      // disabled further down.
      parameterTypes.add(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_USE_UTF8_ENCODING);
    }

    // read the configuration parameters from the device
    Map<IngenicoConfigurationParameterType, String> parameterMap = configurationHelper.readConfigurationParameters(rbaWrapper, parameterTypes);

    String fenterioConfigVersion = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_FENTERIO_VERSION), null);
    di.setFenterioConfigVersion(fenterioConfigVersion);

    String fenterioConfigBranding = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_BRANDING), null);
    di.setFenterioConfigBranding(fenterioConfigBranding);

    // Passed to the hex parser without sanitizing; the parsed baseline is reused for the enabled
    // input modes below, so it has to be computed first.
    String terminalCapabilitiesBaselineString = parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_TERMINAL_CAPABILITIES_BASELINE);
    IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = configurationHelper.getTerminalCapabilitiesBaselineFromDeviceHexString(terminalCapabilitiesBaselineString);
    di.setTerminalCapabilitiesBaseline(terminalCapabilitiesBaseline);

    // Parse the pinless debit amounts (supporting both new JSON format and legacy format)
    String pinlessDebitString = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_PINLESS_DEBIT_AMOUNT), null);
    Map<ECLCardBrand, ECLMoney> pinlessDebitAmounts = parsePinlessDebitAmounts(pinlessDebitString);
    di.setEmvClessPinlessDebitAmounts(pinlessDebitAmounts);

    String timeZoneOffsetFromUTC = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_TIMEZONE_OFFSET_FROM_UTC), "");
    // Trimmed before storing; unlike the version and branding values it is sanitized with an empty
    // default.
    di.setTimeZoneOffsetFromUTC(timeZoneOffsetFromUTC.trim());

    BmsInformation bmsInformation;

    // Braces mark the JSON form; any other value, including an empty one, takes the legacy branch
    // and is kept as the certificate date.
    String savedBmsInformation = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION), "");
    savedBmsInformation = savedBmsInformation.trim();

    //If the stored BMS information is in JSON format, build the information from it
    if (savedBmsInformation.contains("{") && savedBmsInformation.contains("}"))
    {
      bmsInformation = BmsInformation.fromJson(savedBmsInformation);
    }
    //if the stored value is in the legacy format, create a JSON formatted string using the legacy values, store it
    // and clear the legacy parameters. Once stored as JSON, this branch is not taken again.
    else
    {
      String fourteenTen = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10), "");
      fourteenTen = fourteenTen.trim();
      // Blanking the local map entry keeps the map in step with the blank values written back to
      // the device below.
      parameterMap.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10, "");

      String fourteenEleven = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11), "");
      fourteenEleven = fourteenEleven.trim();
      parameterMap.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11, "");

      String fourteenTwelve = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12), "");
      fourteenTwelve = fourteenTwelve.trim();
      parameterMap.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12, "");

      String fourteenThirteen = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13), "");
      fourteenThirteen = fourteenThirteen.trim();
      parameterMap.put(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13, "");

      // Arguments follow parameter order, 14_10 through 14_13.
      bmsInformation = new BmsInformation(fourteenTen, fourteenEleven, fourteenTwelve, fourteenThirteen);
      bmsInformation.setCertDate(savedBmsInformation);

      ArrayList<IngenicoConfigurationParameter> paramsToReset = new ArrayList<>();
      // One write stores the JSON form in the BMS parameter and a single space in each legacy
      // parameter, so on the next load the BMS value contains braces and the JSON branch runs; di
      // gets the converted object whatever the write returns.
      paramsToReset.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_BMS_INFORMATION, bmsInformation.toJson()));
      paramsToReset.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_10, " "));
      paramsToReset.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_11, " "));
      paramsToReset.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_12, " "));
      paramsToReset.add(new IngenicoConfigurationParameter(IngenicoConfigurationParameterType.CUSTOM_GROUP_AVAILABLE_FOR_USE_14_13, " "));
      configurationHelper.writeConfigurationParameters(rbaWrapper, false, paramsToReset, true);
    }

    di.setBmsInformation(bmsInformation);

    String firmwarePatchVersion = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_FIRMWARE_PATCH_VERSION), "");
    firmwarePatchVersion = firmwarePatchVersion.trim();
    di.setFirmwarePatchVersion(firmwarePatchVersion);

    String additionalRebootAfterFenterioUpdate = IngenicoConfigurationHelper.sanitizeConfigurationParameterValue(parameterMap.get(IngenicoConfigurationParameterType.CUSTOM_GROUP_ADDITIONAL_REBOOT_AFTER_FENTERIO_UPDATE), "");
    additionalRebootAfterFenterioUpdate = additionalRebootAfterFenterioUpdate.trim();
    di.setAdditionalRebootAfterFenterioUpdate(additionalRebootAfterFenterioUpdate);

    // Uses the raw parameter map together with the baseline parsed above.
    di.setEnabledCardReaderInputModes(configurationHelper.getEnabledCardReaderInputModes(parameterMap, terminalCapabilitiesBaseline));

    // The raw encryption method value, not sanitized, decides the track data format.
    di.setTrackDataFormat(configurationHelper.convertTrackDataFormatFromEncryptionMethod(parameterMap.get(IngenicoConfigurationParameterType.SECURITY_GROUP_ENCRYPTION_METHOD)));

    // set this based on the pin max length parameter
    ECLCardReaderPinLengthCapability pinLengthCapability = ECLCardReaderPinLengthCapability.getPinLengthCapability(parameterMap.get(IngenicoConfigurationParameterType.PIN_GROUP_PIN_MAX_LENGTH));
    // The raw PIN max length value goes to the capability lookup without sanitizing.
    di.setPinLengthCapability(pinLengthCapability);

    // get the UTF-8 encoding setting
    String isUtf8EncodingEnabledString = parameterMap.get(IngenicoConfigurationParameterType.MAIN_FLOW_GROUP_USE_UTF8_ENCODING);
    // Only the exact string "1" enables UTF-8; a missing entry (not UPP, or an unsupported app
    // version), null or any other value gives false.
    boolean isUtf8EncodingEnabled = "1".equals(isUtf8EncodingEnabledString);
    di.setIsUtf8EncodingEnabled(isUtf8EncodingEnabled);
  }
}
