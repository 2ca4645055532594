/*
 * Holds what is reported about a payment reader: identity, firmware and configuration versions,
 * usage counters, battery state, EMV capabilities and card reader settings. Values go in through
 * setters and come back through getters, and most fields are plain strings that start null. A few
 * getters derive answers from several fields at call time. The serial number falls back to the
 * manufacturer serial, the payment application family is found by substring match on the
 * application name, and isV4Device combines that family with the device model and hardware config
 * reference. Those derived answers read whatever is set when they are called, so query them after
 * the underlying setters have run.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLEmvKernelVersion;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoDeviceModel;

import java.util.EnumSet;
import java.util.Map;

public class IngenicoDeviceInformation
{
    /**
     * Every descriptive value below is kept exactly as the string it was given, with no parsing or
     * validation, and stays null until its setter is called.
     */
    private String rbaSdkVersion = null;
    private String deviceModel = null;
    private String deviceName = null;
    private String serialNumber = null;
    private String hardwareConfigReference = null;
    private String osVersion = null;
    private String appVersion = null;
    private String securityLibVersion = null;
    private String securityModuleVersion = null;
    private String tdaVersion = null;
    private String pciVersion = null;
    private String eftlVersion = null;
    private String eftpVersion = null;
    private String digitizerVersion = null;
    private String ramSize = null;
    private String flashSize = null;
    private String manufactureDate = null;
    private String manufactureId = null;
    private String manufactureSerialNumber = null;
    private String cpemType = null;
    private String paymentAppName = null;
    private String paymentAppVersion = null;
    private String firmwarePatchVersion = null;
    private String additionalRebootAfterFenterioUpdate = null;
    private String fenterioConfigVersion = null;
    private String fenterioConfigBranding = null;
    private String penStatus = null;

    /**
     * Defaults to false until the setter is called; unlike the string fields it can never be null.
     */
    private boolean signatureCaptureSupported = false;

    private String batteryChargingState = null;
    private String batteryLevel = null;
    /**
     * Usage counters are strings too, so callers must parse them before doing arithmetic; null
     * means no value was set.
     */
    private String countMsrSwipes = null;
    private String countBadTrack1Reads = null;
    private String countBadTrack2Reads = null;
    private String countBadTrack3Reads = null;
    private String countSignatures = null;
    private String countReboots = null;

    // emv reader capabilities
    private ECLEmvKernelVersion emvKernelVersion;
    private ECLCardReaderPinLengthCapability pinLengthCapability;
    /**
     * The caller's map itself is stored, not a copy, so later changes to that map show through the
     * getter; it is null until set.
     */
    private Map<ECLCardBrand, ECLMoney> emvClessPinlessDebitAmounts = null;

    // baseline EMV capabilities
    private IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline = null;

    // if true, UTF-8 charset encoding is enabled otherwise it is disabled
    private boolean utf8EncodingEnabled = false;

    // time zone
    private String timeZoneOffsetFromUTC = null;

    // bms info
    private BmsInformation bmsInformation = new BmsInformation();

    // card reader settings
    EnumSet<IngenicoCardReaderMode> enabledCardReaderInputModes;
    private ECLTrackDataFormat trackDataFormat;


    /**
     * Creates the mode set empty so setEnabledCardReaderInputModes can add to it without a null
     * check, and marks the track data format UNSPECIFIED until one is set; every other field keeps
     * its declared default.
     */
    public IngenicoDeviceInformation()
    {
        this.enabledCardReaderInputModes = EnumSet.noneOf(IngenicoCardReaderMode.class);
        this.trackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
    }

    public String getRbaSdkVersion()
    {
        return rbaSdkVersion;
    }

    public void setRbaSdkVersion(String rbaSdkVersion)
    {
        this.rbaSdkVersion = rbaSdkVersion;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    /**
     * Maps the raw model string through IngenicoDeviceModel.getDeviceModel on every call, so the
     * result follows the latest setDeviceModel.
     */
    public IngenicoDeviceModel getIngenicoDeviceModel()
    {
        return IngenicoDeviceModel.getDeviceModel(deviceModel);
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    /**
     * Falls back to the manufacturer serial number when serialNumber is null or empty by
     * ECLStringUtil.isNullOrEmpty's check, otherwise returns serialNumber. If both are unset the
     * result is null.
     */
    public String getSerialNumber()
    {
        if(ECLStringUtil.isNullOrEmpty(serialNumber, true) == true)
        {
            return manufactureSerialNumber;
        }
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /**
     * Within this class only isV4Device reads this value, to tell isc250 variants apart.
     */
    public void setHardwareConfigReference(String hardwareConfigReference)
    {
        this.hardwareConfigReference = hardwareConfigReference;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setSecurityLibVersion(String securityLibVersion)
    {
        this.securityLibVersion = securityLibVersion;
    }

    public String getSecurityModuleVersion()
    {
        return securityModuleVersion;
    }

    public void setSecurityModuleVersion(String securityModuleVersion)
    {
        this.securityModuleVersion = securityModuleVersion;
    }

    public void setTdaVersion(String tdaVersion)
    {
        this.tdaVersion = tdaVersion;
    }

    public void setEftlVersion(String eftlVersion)
    {
        this.eftlVersion = eftlVersion;
    }

    public void setEftpVersion(String eftpVersion)
    {
        this.eftpVersion = eftpVersion;
    }

    public String getPciVersion()
    {
        return pciVersion;
    }

    public void setPciVersion(String pciVersion)
    {
        this.pciVersion = pciVersion;
    }

    public void setDigitizerVersion(String digitizerVersion)
    {
        this.digitizerVersion = digitizerVersion;
    }

    public void setRamSize(String ramSize)
    {
        this.ramSize = ramSize;
    }

    public void setFlashSize(String flashSize)
    {
        this.flashSize = flashSize;
    }

    public String getManufactureDate()
    {
        return manufactureDate;
    }

    public void setManufactureDate(String manufactureDate)
    {
        this.manufactureDate = manufactureDate;
    }

    public String getManufactureId()
    {
        return manufactureId;
    }

    public void setManufactureId(String manufactureId)
    {
        this.manufactureId = manufactureId;
    }

    public String getManufactureSerialNumber()
    {
        return manufactureSerialNumber;
    }

    public void setManufactureSerialNumber(String manufactureSerialNumber)
    {
        this.manufactureSerialNumber = manufactureSerialNumber;
    }

    public void setCpemType(String cpemType)
    {
        this.cpemType = cpemType;
    }

    public String getPenStatus()
    {
        return penStatus;
    }

    public void setPenStatus(String penStatus)
    {
        this.penStatus = penStatus;
    }

    public String getPaymentAppName()
    {
        return paymentAppName;
    }

    /**
     * Checks the families in a fixed order, RBA, then UPP, then Axium, so a name matching more
     * than one gets the first. For example, "Retail Base" anywhere in the name, in any case, gives
     * "RBA". Returns null when paymentAppName is null or matches none.
     */
    public String getPaymentAppNameAbbreviated()
    {
        if(isRbaDevice() == true)
        {
            return "RBA";
        }

        if(isUppDevice() == true)
        {
            return "UPP";
        }

        if(isAxiumDevice() == true)
        {
            return "ARC";
        }

        return null;
    }

    public void setPaymentAppName(String paymentAppName)
    {
        this.paymentAppName = paymentAppName;
    }

    public String getPaymentAppVersion()
    {
        return paymentAppVersion;
    }

    public void setPaymentAppVersion(String paymentAppVersion)
    {
        this.paymentAppVersion = paymentAppVersion;
    }

    public void setFirmwarePatchVersion(String firmwarePatchVersion)
    {
        this.firmwarePatchVersion = firmwarePatchVersion;
    }

    public void setAdditionalRebootAfterFenterioUpdate(String additionalRebootAfterFenterioUpdate)
    {
        this.additionalRebootAfterFenterioUpdate = additionalRebootAfterFenterioUpdate;
    }

    public String getFenterioConfigVersion()
    {
        return fenterioConfigVersion;
    }

    public void setFenterioConfigVersion(String fenterioConfigVersion)
    {
        this.fenterioConfigVersion = fenterioConfigVersion;
    }

    public void setFenterioConfigBranding(String fenterioConfigBranding)
    {
        this.fenterioConfigBranding = fenterioConfigBranding;
    }

    public String getCountMsrSwipes()
    {
        return countMsrSwipes;
    }

    public void setCountMsrSwipes(String countMsrSwipes)
    {
        this.countMsrSwipes = countMsrSwipes;
    }

    public String getCountBadTrack1Reads()
    {
        return countBadTrack1Reads;
    }

    public void setCountBadTrack1Reads(String countBadTrack1Reads)
    {
        this.countBadTrack1Reads = countBadTrack1Reads;
    }

    public String getCountBadTrack2Reads()
    {
        return countBadTrack2Reads;
    }

    public void setCountBadTrack2Reads(String countBadTrack2Reads)
    {
        this.countBadTrack2Reads = countBadTrack2Reads;
    }

    public String getCountBadTrack3Reads()
    {
        return countBadTrack3Reads;
    }

    public void setCountBadTrack3Reads(String countBadTrack3Reads)
    {
        this.countBadTrack3Reads = countBadTrack3Reads;
    }

    public String getCountSignatures()
    {
        return countSignatures;
    }

    public void setCountSignatures(String countSignatures)
    {
        this.countSignatures = countSignatures;
    }

    public String getCountReboots()
    {
        return countReboots;
    }

    public void setCountReboots(String countReboots)
    {
        this.countReboots = countReboots;
    }

    public Map<ECLCardBrand, ECLMoney> getEmvClessPinlessDebitAmounts()
    {
        return emvClessPinlessDebitAmounts;
    }

    public void setEmvClessPinlessDebitAmounts(Map<ECLCardBrand, ECLMoney> emvClessPinlessDebitAmounts)
    {
        this.emvClessPinlessDebitAmounts = emvClessPinlessDebitAmounts;
    }

    public void setTerminalCapabilitiesBaseline(IngenicoEmvTerminalCapabilities terminalCapabilitiesBaseline)
    {
        this.terminalCapabilitiesBaseline = terminalCapabilitiesBaseline;
    }

    public boolean isUtf8EncodingEnabled()
    {
        return utf8EncodingEnabled;
    }

    public void setIsUtf8EncodingEnabled(boolean value)
    {
        utf8EncodingEnabled = value;
    }

    /**
     * Replaces the holder created at construction; passing null makes getBmsInformation return
     * null.
     */
    public void setBmsInformation(BmsInformation bmsInfo)
    {
        bmsInformation = bmsInfo;
    }

    /**
     * Non-null by default, because the field starts with an empty BmsInformation instance.
     */
    public BmsInformation getBmsInformation()
    {
        return bmsInformation;
    }

    public String getTimeZoneOffsetFromUTC()
    {
        return timeZoneOffsetFromUTC;
    }

    public void setTimeZoneOffsetFromUTC(String timeZoneOffsetFromUTC)
    {
        this.timeZoneOffsetFromUTC = timeZoneOffsetFromUTC;
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller change this object. The
     * field is also package-private, so classes in this package can reach it directly.
     */
    public EnumSet<IngenicoCardReaderMode> getEnabledCardReaderInputModes()
    {
        return enabledCardReaderInputModes;
    }

    /**
     * Adds the given modes to the current set as a union rather than replacing it, so modes
     * enabled by an earlier call stay enabled. Passing null throws NullPointerException from
     * addAll.
     */
    public void setEnabledCardReaderInputModes(EnumSet<IngenicoCardReaderMode> newEnabledCardReaderInputModes)
    {
        this.enabledCardReaderInputModes.addAll(newEnabledCardReaderInputModes);
    }

    public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat)
    {
        this.trackDataFormat = trackDataFormat;
    }

    public boolean isSignatureCaptureSupported()
    {
        return signatureCaptureSupported;
    }

    public void setSignatureCaptureSupported(boolean signatureCaptureSupported)
    {
        this.signatureCaptureSupported = signatureCaptureSupported;
    }

    public String getBatteryChargingState()
    {
        return batteryChargingState;
    }

    public void setBatteryChargingState(String batteryChargingState)
    {
        this.batteryChargingState = batteryChargingState;
    }

    public String getBatteryLevel()
    {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Decides in order. Any UPP or Axium payment application counts as V4 regardless of model;
     * otherwise the model string decides, and isc250 also needs the hardware config reference.
     * Example: model "ISC250" with a reference starting "31T" gives true, while the same model
     * with a null reference or another prefix gives false. A null model with a non-UPP, non-Axium
     * application gives false.
     */
    public boolean isV4Device()
    {
        // if it is UPP or Axium it is a V4 device
        if((isUppDevice() == true) || (isAxiumDevice() == true))
        {
            return true;
        }

        //otherwise defer to the model and hardware config reference to determine if it is a V4 device
        if(deviceModel != null)
        {
            // Models are compared case-insensitively. ipp320v4, isc250 and iuc285 must match the
            // whole name, while ismp4 only has to appear somewhere in it.
            if(deviceModel.compareToIgnoreCase("ipp320v4") == 0)
            {
                // ipp v4
                return true;
            }
            else if(deviceModel.toLowerCase().contains("ismp4") == true)
            {
                // ismp v4
                return true;
            }
            else if(deviceModel.compareToIgnoreCase("isc250") == 0)
            {
                // an isc250 can be v3 or v4.. to differentiate, look at the hardware config reference.
                // if it starts with 31t then it is an isc250 v4..
                if(hardwareConfigReference != null)
                {
                    // The prefix test is case-insensitive, so references starting "31T" and "31t"
                    // both qualify.
                    if(hardwareConfigReference.toLowerCase().startsWith("31t") == true)
                    {
                        return true;
                    }
                }
            }
            else if(deviceModel.compareToIgnoreCase("iuc285") == 0)
            {
                // iuc v4
                return true;
            }
        }
        // Reached for any model not listed, for isc250 without the 31t prefix, and when the model
        // is null.
        return false;
    }

    /**
     * Matches "Retail Base" as a case-insensitive substring of the payment application name; a
     * null name gives false.
     */
    public boolean isRbaDevice()
    {
        if(paymentAppName != null)
        {
            return paymentAppName.toLowerCase().contains("Retail Base".toLowerCase());
        }
        return false;
    }

    /**
     * Same case-insensitive substring test with "Unified Payment Platform"; isV4Device and
     * getPaymentAppNameAbbreviated both rely on it.
     */
    public boolean isUppDevice()
    {
        if(paymentAppName != null)
        {
            return paymentAppName.toLowerCase().contains("Unified Payment Platform".toLowerCase());
        }
        return false;
    }

    /**
     * Same case-insensitive substring test with "Axium Retail Core"; a match makes isV4Device true
     * and abbreviates to "ARC".
     */
    public boolean isAxiumDevice()
    {
        if(paymentAppName != null)
        {
            return paymentAppName.toLowerCase().contains("Axium Retail Core".toLowerCase());
        }
        return false;
    }

    public void setEmvKernelVersion(ECLEmvKernelVersion emvKernelVersion)
    {
        this.emvKernelVersion = emvKernelVersion;
    }

    public ECLEmvKernelVersion getEmvKernelVersion()
    {
        return this.emvKernelVersion;
    }

    public void setPinLengthCapability(ECLCardReaderPinLengthCapability pinLengthCapability)
    {
        this.pinLengthCapability = pinLengthCapability;
    }
}
