package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where a transport sends its requests and how it authenticates: the server URL, the credentials
 * (only sent when required), the proxy to go through, and whether the server is external.
 */
interface ECCTransportServerInfo {
    URL getUrl() throws MalformedURLException;

    ECCSensitiveDataInterface getUsername();

    ECCSensitiveDataInterface getPassword();

    boolean isUsernamePasswordRequired();

    boolean isExternal();

    ECLProxyInfo getProxyInfo() throws ECLCommerceException;
}
