package com.fenterio.commerce;

/**
 * ECLProxyInfo encapsulates the information required to define a proxy server.
 * This class is immutable.
 */

public class ECLProxyInfo {

    /**
     * Held as sensitive-data wrappers; the getters return the same objects given to the
     * constructor.
     */
    private ECCSensitiveDataInterface address;

    private ECCSensitiveDataInterface port;

    private ECCSensitiveDataInterface user;

    private ECCSensitiveDataInterface password;

    public ECLProxyInfo(ECCSensitiveDataInterface address, ECCSensitiveDataInterface port, ECCSensitiveDataInterface user,
            ECCSensitiveDataInterface password) throws ECLCommerceException {

        // Address and port are required; user and password may be null and are stored unchecked.
        if (address == null) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLInvalidProxyServerInfo);
        }
        this.address = address;

        if (port == null) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLInvalidProxyServerInfo);
        }
        // Only checks that the port text parses as a decimal int, e.g. "8080"; "80a", "" and a
        // null string throw NumberFormatException and are rejected. The parsed number is not kept.
        try {
            Integer.parseInt(port.getData());
        }
        catch (NumberFormatException nfe) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLInvalidProxyServerInfo);
        }
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * Get the host name or IP address for the proxy server. The address is
     * protected data and should be handled only as a {@link ECCSensitiveDataInterface}.
     * 
     * @return The host name or IP address of the proxy server.
     */
    public ECCSensitiveDataInterface getAddress() {
        return address;
    }

    /**
     * Get the port number for the proxy server. The port is protected data and
     * should be handled only as a {@link ECCSensitiveDataInterface}.
     * 
     * @return The port number of the proxy server.
     */
    public ECCSensitiveDataInterface getPort() {
        return port;
    }

    /**
     * Get the user name for the proxy server, if needed. The user name is
     * protected data and should be handled only as a
     * {@link ECCSensitiveDataInterface}.
     * 
     * @return The user name for the proxy server, if needed.
     */
    public ECCSensitiveDataInterface getUser() {
        return user;
    }

    /**
     * Get the password for the proxy server, if needed. The password is
     * protected data and should be handled only as a
     * {@link ECCSensitiveDataInterface}.
     * 
     * @return The password for the proxy server, if needed.
     */
    public ECCSensitiveDataInterface getPassword() {
        return password;
    }
}
