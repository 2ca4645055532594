package com.fenterio.terminal.ingenico;

/**
 * How the terminal reaches the reader.
 */
public enum RbaConnectionMethod {
    /** TCP/IP to the reader's address. */
    INET,
    /** The reader connects to a TCP/IP server of the terminal. */
    INET_SERVER,
    USB,
    USB_HID,
    USB_SERIAL,
    BLUETOOTH,
    BLUETOOTH_PCL,
    BLUETOOTH_SERIAL
}
