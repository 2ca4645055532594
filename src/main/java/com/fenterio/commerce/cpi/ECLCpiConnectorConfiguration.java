package com.fenterio.commerce.cpi;

/**
 * Provides PINpad configuration.
 */
public class ECLCpiConnectorConfiguration {

    private int socketTimeout;
    private int socketReadTimeout;
    private int socketCheckDevicePairedStatusReadTimeout;

    private static final int DEFAULT_SOCKET_TIMEOUT = 10000;

    public static final int DEFAULT_SOCKET_READ_TIMEOUT = 30000;

    public static final int DEFAULT_SOCKET_CHECK_PAIRED_STATUS_TIMEOUT = 30000;

    /**
     * Default configuration used by this connector.
     */
    public ECLCpiConnectorConfiguration() {
        // Every instance starts from the defaults, so a setter given an out-of-range value leaves
        // the default in place.
        this.socketTimeout = DEFAULT_SOCKET_TIMEOUT;
        this.socketReadTimeout = DEFAULT_SOCKET_READ_TIMEOUT;
        this.socketCheckDevicePairedStatusReadTimeout = DEFAULT_SOCKET_CHECK_PAIRED_STATUS_TIMEOUT;
    }

    /**
     * Get the timeout used when the CSDK attempts to establish a socket connection to the server.
     *
     * @return The socket timeout.
     */
    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    /**
     * Set the timeout used when the CSDK attempts to establish a socket connection to the server.
     *
     * @param socketTimeout The socket timeout, must be non-negative.
     */
    public void setSocketTimeout(int socketTimeout) {
        // Zero is accepted here, unlike the two read-timeout setters. A negative value is ignored
        // silently, with no exception, and the previous timeout is kept.
        if (socketTimeout >= 0) {
            this.socketTimeout = socketTimeout;
        }
    }

    /**
     * Get the timeout used when the CSDK reads from a socket connection.
     *
     * @return The socket read timeout.
     */
    public int getSocketReadTimeout() {
        return this.socketReadTimeout;
    }

    /**
     * Set the timeout used when the CSDK reads from a socket connection.
     *
     * @param socketReadTimeout The socket read timeout, must be positive.
     */
    public void setSocketReadTimeout(int socketReadTimeout) {
        // Zero and negative values are ignored silently and the previous value stays.
        if (socketReadTimeout > 0) {
            this.socketReadTimeout = socketReadTimeout;
        }
    }

    /**
     * Get the timeout used when checking the paired status of the PINpad device.
     *
     * @return The socket read timeout for paired statuses.
     */
    public int getSocketCheckDevicePairedStatusReadTimeout() {
        return socketCheckDevicePairedStatusReadTimeout;
    }

    /**
     * Set the timeout used when checking the paired status of the PINpad device.
     *
     * @param socketCheckDevicePairedStatusReadTimeout The socket read timeout for paired statuses, must be positive.
     */
    public void setSocketCheckDevicePairedStatusReadTimeout(int socketCheckDevicePairedStatusReadTimeout) {
        // Same rule as the read timeout: only a positive value replaces the current one.
        if (socketCheckDevicePairedStatusReadTimeout > 0) {
            this.socketCheckDevicePairedStatusReadTimeout = socketCheckDevicePairedStatusReadTimeout;
        }
    }
}
