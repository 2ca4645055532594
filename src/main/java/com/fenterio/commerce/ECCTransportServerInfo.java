package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the transport sends a request and how it logs in there.
 */
interface ECCTransportServerInfo {

    URL getUrl() throws MalformedURLException;

    ECCSensitiveDataInterface getUsername();

    ECCSensitiveDataInterface getPassword();

    /**
     * Whether the server is reached from outside the gateway's own network.
     */
    boolean isExternal();

    boolean isUsernamePasswordRequired();

    /**
     * @return the proxy to reach the server through, or null for a direct connection
     */
    ECLProxyInfo getProxyInfo();
}
