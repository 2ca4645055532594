package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.EnumSet;

/**
 * Provides details about an ECLCardReader, such as its model name and
 * serial number.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.6.0")
public class ECLCardReaderAttributes {
    private String model;
    private String name;
    private String manufacturer;
    private String manufactureDate;
    private String serialNumber;
    private String sslCertificateMarker;
    private String paymentAppName;
    private String paymentAppVersion;
    private String securityModuleVersion;
    private String sdkVersion;
    private String osVersion;
    private String pciVersion;
    private String fenterioConfigVersion;
    private ECLEmvKernelVersion emvKernelVersion;

    /**
     * These counters are strings and stay null until their setters run. Callers must handle null,
     * not just a zero count.
     */
    private String countMsrSwipes = null;
    private String countBadTrack1Reads = null;
    private String countBadTrack2Reads = null;
    private String countBadTrack3Reads = null;
    private String countSignatures = null;
    private String countReboots = null;

    private boolean capableOfPairing = false;
    private boolean enabled = true;
    /**
     * The set starts empty, so isEmvCardReader and isCapableOfSignature return false before any
     * setter runs. A null passed to setEntryModes or setOptions makes those checks throw
     * NullPointerException.
     */
    private EnumSet<ECLCardEntryType> entryModes = EnumSet.noneOf(ECLCardEntryType.class);
    private EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);

    /**
     * Returns which entry modes the ECLCardReader supports.
     * @return EnumSet of supported ECLCardEntryTypes
     */
    public EnumSet<ECLCardEntryType> getEntryModes() {
        // This returns the stored set itself, not a copy. Adding to or removing from it changes
        // this object.
        return entryModes;
    }

    /**
     * Sets the entry modes supported for this Card Reader implementation.
     */
    public ECLCardReaderAttributes setEntryModes(EnumSet<ECLCardEntryType> entryModes) {
        // The set is stored as given. Later changes made by the caller to that set show up here.
        this.entryModes = entryModes;
        return this;
    }

    /**
     * Returns which ECLCardReaderOption the ECLCardReader supports.
     * @return EnumSet of supported ECLCardReaderOptions
     */
    public EnumSet<ECLCardReaderOption> getOptions() {
        return options;
    }

    /**
     * Sets the ECL Card Reader special options.
     */
    public ECLCardReaderAttributes setOptions(EnumSet<ECLCardReaderOption> options) {
        // The set is stored as given, as with setEntryModes. Changes to the caller's set are
        // visible here.
        this.options = options;
        return this;
    }

    /**
     * Identifies the model name of the ECLCardReader. This property may be nil
     * before the Card Reader is initialized.
     */
    public String getModel() {
        return model;
    }

    /**
     * The setters that return this can be chained. setManufactureDate and the other void setters
     * below cannot be chained.
     */
    public ECLCardReaderAttributes setModel(String model) {
        this.model = model;
        return this;
    }

    /**
     * A friendly name for the ECLCardReader, which may be displayed to the
     * end-user.
     */
    public String getName() {
        return name;
    }

    public ECLCardReaderAttributes setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Identifies the manufacturer of the ECLCardReader. This property may be nil
     * before the Card Reader is initialized.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    public ECLCardReaderAttributes setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    /**
     * Identifies the serial number of the device.  This property may be nil
     * before the Card Reader is initialized.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public ECLCardReaderAttributes setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Identifies the server certificate marker found on the device.  This
     * property may be nil before the Card Reader is initialized.
     */
    public String getSslCertificateMarker() {
        return sslCertificateMarker;
    }

    public ECLCardReaderAttributes setSslCertificateMarker(String sslCertificateMarker) {
        this.sslCertificateMarker = sslCertificateMarker;
        return this;
    }

    /**
     * Identifies the SDK version of the Card Reader. This property may be nil
     * before the Card Reader is initialized.
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    public ECLCardReaderAttributes setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    /**
     * Identifies the operating system version of the ECLCardReader. This
     * property may be nil before the Card Reader is initialized.
     */
    public String getOsVersion() {
        return osVersion;
    }

    public ECLCardReaderAttributes setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    /**
     * Identifies the manufacture date of the card reader.
     *
     * @return String manufacture date
     */
    public String getManufactureDate() {
        return this.manufactureDate;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    /** Identifies the name of the payment app on the card reader. */
    public String getPaymentAppName() {
        return paymentAppName;
    }

    public void setPaymentAppName(String paymentAppName) {
        this.paymentAppName = paymentAppName;
    }

    /**
     * Identifies the version number of the payment app on the card
     * reader
     */
    public String getPaymentAppVersion() {
        return paymentAppVersion;
    }

    public void setPaymentAppVersion(String paymentAppVersion) {
        this.paymentAppVersion = paymentAppVersion;
    }

    /**
     * Identifies the version number of the Security Module on card
     * reader
     * @return String of Security Module Version
     */
    public String getSecurityModuleVersion() {
        return securityModuleVersion;
    }

    public void setSecurityModuleVersion(String securityModuleVersion) {
        this.securityModuleVersion = securityModuleVersion;
    }

    /**
     *  Identifies PCI Card Reader Version
     * @return String of PCI Card Reader Version
     */
    public String getPciVersion() {

        return pciVersion;
    }

    public void setPciVersion(String pciVersion) {
        this.pciVersion = pciVersion;
    }

    /**
     * Identifies the card reader configuration version
     * @return String of the card reader configuration version
     */
    public String getFenterioConfigVersion() {

        return fenterioConfigVersion;
    }

    public void setFenterioConfigVersion(String fenterioConfigVersion) {
        this.fenterioConfigVersion = fenterioConfigVersion;
    }

    /**
     * Number of times a magnetic swipe has occurred on the device.
     * @return String Number of swipes
     */
    public String getCountMsrSwipes() {
        return countMsrSwipes;
    }

    public void setCountMsrSwipes(String countMsrSwipes) {
        this.countMsrSwipes = countMsrSwipes;
    }

    /** Number of times a bad read has occurred on Track 1. */
    public String getCountBadTrack1Reads() {
        return countBadTrack1Reads;
    }

    public void setCountBadTrack1Reads(String countBadTrack1Reads) {
        this.countBadTrack1Reads = countBadTrack1Reads;
    }

    /** Number of times a bad read has occurred on Track 2. */
    public String getCountBadTrack2Reads() {
        return countBadTrack2Reads;
    }

    public void setCountBadTrack2Reads(String countBadTrack2Reads) {
        this.countBadTrack2Reads = countBadTrack2Reads;
    }

    /** Number of times a bad read has occurred on Track 3. */
    public String getCountBadTrack3Reads() {
        return countBadTrack3Reads;
    }

    public void setCountBadTrack3Reads(String countBadTrack3Reads) {
        this.countBadTrack3Reads = countBadTrack3Reads;
    }

    /** Number of times a signature has occurred on the device. */
    public String getCountSignatures() {
        return countSignatures;
    }

    public void setCountSignatures(String countSignatures) {
        this.countSignatures = countSignatures;
    }

    /**
     * Number of times the Card Reader device has been rebooted.
     */
    public String getCountReboots() {
        return countReboots;
    }

    public void setCountReboots(String countReboots) {
        this.countReboots = countReboots;
    }

    /**
     * Indicates whether the Card Reader can read EMV cards
     * @return boolean indicating whether the Card Reader can read EMV cards
     */
    public boolean isEmvCardReader(){
        // Either EMV entry mode is enough. A reader that lists only EMV_PROXIMITY still counts as
        // an EMV reader.
        return entryModes.contains(ECLCardEntryType.EMV_CONTACT) || entryModes.contains(ECLCardEntryType.EMV_PROXIMITY);
    }

    /**
     * Indicates whether the Card Reader is capable of pairing with a device.
     */
    public boolean isCapableOfPairing() {
        return capableOfPairing;
    }

    public ECLCardReaderAttributes setCapableOfPairing(boolean capableOfPairing) {
        this.capableOfPairing = capableOfPairing;
        return this;
    }

    /*
     * Indicates whether the connected card reader is capable of signature
     * @return true if card reader is capable of signature.
     */
    public boolean isCapableOfSignature(){
        // This reads the same options set that setOptions stores, so a reader counts as
        // signature-capable only when SIGNATURE is in that set.
        return this.getOptions().contains(ECLCardReaderOption.SIGNATURE);
    }

    /**
     * This is a void setter, so it cannot be chained like setModel.
     */
    public void setEmvKernelVersion(ECLEmvKernelVersion emvKernelVersion) { this.emvKernelVersion = emvKernelVersion;}

    /*
     * Returns the EMV (Level 2) Kernel version of the card reader
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
    public ECLEmvKernelVersion getEmvKernelVersion() { return emvKernelVersion;}
}
