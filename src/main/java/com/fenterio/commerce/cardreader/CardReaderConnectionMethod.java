/*
 * Lists the ways the plugin can connect to a card reader, and maps each one to a coarser
 * ECLConnectionType that is fixed per constant through the constructor.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.ECLConnectionType;

/**
 * Represents the various connection methods which can be provided by the card reader plugin.
 */
public enum CardReaderConnectionMethod {
    /**
     * Several methods share one type: USB_SERIAL, USB_HID and USB all map to USB, the three
     * Bluetooth forms map to BT, and INET and INET_SERVER map to IP, so getConnectionType cannot
     * tell them apart.
     */
    AUDIO(ECLConnectionType.AUDIO),
    USB_SERIAL(ECLConnectionType.USB),
    USB_HID(ECLConnectionType.USB),
    USB(ECLConnectionType.USB),
    BLUETOOTH_SERIAL(ECLConnectionType.BT),
    BLUETOOTH(ECLConnectionType.BT),
    BLUETOOTH_PCL(ECLConnectionType.BT),
    INET(ECLConnectionType.IP),
    INET_SERVER(ECLConnectionType.IP),
    PERIPHERAL(ECLConnectionType.PERIPHERAL);

    private final ECLConnectionType connectionType;

    CardReaderConnectionMethod(
            ECLConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public ECLConnectionType getConnectionType() {
        return connectionType;
    }
}
