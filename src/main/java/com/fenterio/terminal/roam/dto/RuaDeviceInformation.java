/*
 * Holds what was retrieved about the connected card reader, filled in through setters, and answers
 * which entry methods it supports. The device name is overwritten with the active device's
 * friendly name once retrieval succeeds, and the connected-state code compares it, ignoring case,
 * with a requested name. Device environment is not stored but computed from the product serial
 * number on each call. EMV contactless support combines the shared RuaDeviceManager's current
 * device type with that serial number, and magstripe contactless support is its opposite.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.util.RoamUtil;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;

public class RuaDeviceInformation
{
  private String appVersion = null;

  private String batteryLevel = null;

  private String bootloaderVersion = null;

  private String bootVersion = null;

  private String chipsetVersion = null;

  private String countBadMsrSwipeReads = null;

  private String countChipInsertions = null;

  private String countFallbackSwipes = null;

  private String countMsrSwipes = null;

  private String countPowerOns = null;

  private String deviceModel = null;

  /**
   * Set from the helper's active device friendly name once retrieval succeeds; the connected state
   * matches requested USB names against it ignoring case.
   */
  private String deviceName = null;

  private String deviceStatus = null;

  private String fenterioConfigVersion = null;

  private String firmwareVersion = null;

  private String hardwareModel = null;

  private String hardwareRevision = null;

  private String keyVersion = null;

  private String kernelVersion = null;

  private String macAddress;

  private String manufactureDate = null;

  private String manufactureId = null;

  private String manufactureSerialNumber = null;

  private String osVersion = null;

  private String paymentAppName = null;

  private String paymentAppVersion = null;

  /**
   * The product serial number, from which the device environment and device type are derived.
   */
  private String productSerialNumber = null;

  private ReaderVersionInfo readerVersionInfo = null;

  private String ruaSdkVersion = null;

  private String securityModuleVersion = null;

  /**
   * The serial number from the perspective of the RUA SDK.
   */
  private String serialNumber = null;

  /**
   * Starts false until setCapableOfPairing is called.
   */
  private boolean capableOfPairing;

  private boolean signatureCaptureSupported = false;

  public String getAppVersion()
  {
    return appVersion;
  }

  public String getBatteryLevel()
  {
    return batteryLevel;
  }

  public String getCountBadMsrSwipeReads()
  {
    return countBadMsrSwipeReads;
  }

  public String getCountMsrSwipes()
  {
    return countMsrSwipes;
  }

  /**
   * Computed on every call, so it follows the latest setProductSerialNumber and is never cached.
   */
  public RoamUtil.DeviceEnvironment getDeviceEnvironment()
  {
    // A null serial is passed through as is.
    return RoamUtil.getDeviceEnvironmentFromProductSerialNumber(productSerialNumber);
  }

  public String getDeviceModel()
  {
    return deviceModel;
  }

  public String getDeviceName()
  {
    return deviceName;
  }

  public String getFenterioConfigVersion()
  {
    return fenterioConfigVersion;
  }

  public String getMacAddress()
  {
    return macAddress;
  }

  public String getManufactureDate()
  {
    return manufactureDate;
  }

  public String getManufactureId()
  {
    return manufactureId;
  }

  public String getManufactureSerialNumber()
  {
    return manufactureSerialNumber;
  }

  public String getOsVersion()
  {
    return osVersion;
  }

  public String getPaymentAppName()
  {
    return paymentAppName;
  }

  public String getPaymentAppVersion()
  {
    return paymentAppVersion;
  }

  public String getProductSerialNumber()
  {
    return productSerialNumber;
  }

  public ReaderVersionInfo getReaderVersionInfo()
  {
    return readerVersionInfo;
  }

  public String getRuaSdkVersion()
  {
    return ruaSdkVersion;
  }

  public String getSecurityModuleVersion()
  {
    return securityModuleVersion;
  }

  public String getSerialNumber()
  {
    return serialNumber;
  }

  public boolean isCapableOfPairing()
  {
    return capableOfPairing;
  }

  public boolean isSignatureCaptureSupported()
  {
    return signatureCaptureSupported;
  }

  public void setAppVersion(final String appVersion)
  {
    this.appVersion = appVersion;
  }

  public void setBatteryLevel(final String batteryLevel)
  {
    this.batteryLevel = batteryLevel;
  }

  public void setCapableOfPairing(final boolean capableOfPairing)
  {
    this.capableOfPairing = capableOfPairing;
  }

  public void setCountBadMsrSwipeReads(final String countBadMsrSwipeReads)
  {
    this.countBadMsrSwipeReads = countBadMsrSwipeReads;
  }

  public void setCountChipInsertions(final String countChipInsertions)
  {
    this.countChipInsertions = countChipInsertions;
  }

  public void setCountFallbackSwipes(final String countFallbackSwipes)
  {
    this.countFallbackSwipes = countFallbackSwipes;
  }

  public void setCountMsrSwipes(final String countMsrSwipes)
  {
    this.countMsrSwipes = countMsrSwipes;
  }

  public void setCountPowerOns(final String countPowerOns)
  {
    this.countPowerOns = countPowerOns;
  }

  public void setDeviceModel(final String deviceModel)
  {
    this.deviceModel = deviceModel;
  }

  public void setDeviceName(final String deviceName)
  {
    this.deviceName = deviceName;
  }

  public void setFenterioConfigVersion(final String fenterioConfigVersion)
  {
    this.fenterioConfigVersion = fenterioConfigVersion;
  }

  public void setMacAddress(final String macAddress)
  {
    this.macAddress = macAddress;
  }

  public void setOsVersion(final String osVersion)
  {
    this.osVersion = osVersion;
  }

  public void setPaymentAppName(final String paymentAppName)
  {
    this.paymentAppName = paymentAppName;
  }

  public void setPaymentAppVersion(final String paymentAppVersion)
  {
    this.paymentAppVersion = paymentAppVersion;
  }

  /**
   * Changing the serial also changes getDeviceEnvironment and the CL2 check in
   * supportsEmvContactless, since both are derived from it on demand.
   */
  public void setProductSerialNumber(final String productSerialNumber)
  {
    this.productSerialNumber = productSerialNumber;
  }

  public void setReaderVersionInfo(final ReaderVersionInfo readerVersionInfo)
  {
    this.readerVersionInfo = readerVersionInfo;
  }

  public void setRuaSdkVersion(final String ruaSdkVersion)
  {
    this.ruaSdkVersion = ruaSdkVersion;
  }

  public void setSerialNumber(final String serialNumber)
  {
    this.serialNumber = serialNumber;
  }

  /**
   * EMV contactless is supported on the MOBY5500 and on the 457c CL2 device.
   *
   * @return true if EMV contactless is supported
   */
  public boolean supportsEmvContactless()
  {
    // The first test reads the shared manager's device type rather than this object, so the answer
    // can change without any setter here being called. When that type is MOBY5500, the serial is
    // not consulted at all. Otherwise the result is true only when RoamUtil maps
    // productSerialNumber to the CL2 variant.
    return (RuaDeviceManager.getInstance()
                            .getDeviceType() == DeviceType.MOBY5500)
           ||
           (RoamUtil.getRp457cDeviceTypeFromProductSerialNumber(productSerialNumber) ==
            RoamUtil.RP457cDeviceType.CL2);
  }

  public boolean supportsEmvContact()
  {
    // Contact EMV is reported for every device, with no field consulted.
    return true;
  }

  public boolean supportsManualEntry()
  {
    // manual entry is not supported
    return false;
  }

  /**
   * MAG Stripe includes MSD.
   */
  public boolean supportsMagStripeContact()
  {
    // Reported for every device, like EMV contact.
    return true;
  }

  /**
   * MAG Stripe includes MSD.
   *
   * @return true if EMV contactless is not supported
   */
  public boolean supportsMagStripeContactless()
  {
    // Exact opposite of supportsEmvContactless, so a device reports exactly one contactless mode.
    // A CL2 serial gives EMV contactless true and this false; a device that is neither MOBY5500
    // nor CL2 gives the reverse.
    return !supportsEmvContactless();
  }

}
