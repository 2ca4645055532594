package com.alnolix.rba_sdk;

/*
 * Stand-in for the RBA SDK's interface numbers of the card reader maker (the SDK can't be had
 * here), as they go into Comm_Settings.Interface_id.
 */
public final class Comm_Settings_Constants {
    public static final int TCP_INTERFACE = 0;
    public static final int SERIAL_INTERFACE = 1;
    public static final int BLUETOOTH_INTERFACE = 3;
    public static final int USB_INTERFACE = 4;
    public static final int SSL_INTERFACE = 5;

    private Comm_Settings_Constants() {
    }
}
