/*
 * Defines the kinds of connection a card reader may use.
 */
package com.fenterio.terminal.roam;

public abstract class ConnectivitySettings {

    public static enum ConnectivityType {
        AUDIO,
        BLUETOOTH,
        USB,
        UNKNOWN
    }

}
