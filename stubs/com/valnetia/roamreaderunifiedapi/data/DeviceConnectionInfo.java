// Stand-in for the ROAM reader SDK's DeviceConnectionInfo: link details of a found device.
package com.valnetia.roamreaderunifiedapi.data;

public class DeviceConnectionInfo {
    private final Device device;
    private short communicationChannel;

    public DeviceConnectionInfo(Device device) {
        this.device = device;
    }

    public void setCommunicationChannel(short communicationChannel) {
        this.communicationChannel = communicationChannel;
    }
}
