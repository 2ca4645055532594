/*
 * Builds endpoint URLs by appending a fixed path to the base URL that the Converge factory returns
 * for a server type, and asks the same factory to map URLs back to server types. No separator is
 * added between the two, so the base must already end with one.
 */
package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

class ServerUrls {
    private static final String PROCESS_XML_PATH = "processxml.do";
    private static final String ACCOUNT_XML_PATH = "accountxml.do";

    public static boolean isExternalServer(ECLServerType server) {
        return ECLConvergeExtension.Instance.getConvergeFactory().isServerExternal(server);
    }

    private static String getServerUrl(ECLServerType server){
        return ECLConvergeExtension.Instance.getConvergeFactory().getServerUrl(server);
    }

    public static URL getProcessUrl(ECLServerType server) throws MalformedURLException {
        // Throws MalformedURLException when the combined string is not a valid URL.
        return new URL(getProcessUrlString(server));
    }

    public static String getProcessUrlString(ECLServerType server) {
        return getServerUrl(server) + PROCESS_XML_PATH;
    }

    public static URL getAccountUrl(ECLServerType server) throws MalformedURLException {
        // Same joining rule as the process URL, with the account path.
        return new URL(getServerUrl(server) + ACCOUNT_XML_PATH);
    }

    public static ECLServerType getServerTypeForUrl(String url) {
        return ECLConvergeExtension.Instance.getConvergeFactory().getServerTypeBasedOnUrl(url);
    }
}
