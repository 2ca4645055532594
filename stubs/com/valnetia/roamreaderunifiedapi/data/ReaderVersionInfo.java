// Stand-in for the ROAM reader SDK's ReaderVersionInfo: what a reader answers to a version request.
package com.valnetia.roamreaderunifiedapi.data;

import java.util.List;

public class ReaderVersionInfo {
    private final String hardwareType;
    private final String productSerialNumber;
    private final String emvKernelVersion;
    private final String bluetoothMacAddress;
    private final List<FileVersionInfo> userFileVersions;
    private final FileVersionInfo controlFileVersion;

    public ReaderVersionInfo(String hardwareType, String productSerialNumber, String emvKernelVersion, String bluetoothMacAddress,
                             List<FileVersionInfo> userFileVersions, FileVersionInfo controlFileVersion) {
        this.hardwareType = hardwareType;
        this.productSerialNumber = productSerialNumber;
        this.emvKernelVersion = emvKernelVersion;
        this.bluetoothMacAddress = bluetoothMacAddress;
        this.userFileVersions = userFileVersions;
        this.controlFileVersion = controlFileVersion;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public String getEmvKernelVersion() {
        return emvKernelVersion;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public List<FileVersionInfo> getUserFileVersions() {
        return userFileVersions;
    }

    public FileVersionInfo getControlFileVersion() {
        return controlFileVersion;
    }
}
