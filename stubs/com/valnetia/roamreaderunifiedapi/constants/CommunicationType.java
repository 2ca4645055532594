// Stand-in for the ROAM reader SDK's CommunicationType (how a reader is reached); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum CommunicationType {
    AudioJack, Bluetooth, Local, Usb
}
