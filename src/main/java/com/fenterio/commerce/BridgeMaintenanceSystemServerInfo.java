package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.net.MalformedURLException;
import java.net.URL;

@SupportedSince(Version = "5.5.0")
class BridgeMaintenanceSystemServerInfo implements ECCTransportServerInfo {

    private ECLAccountInterface accountInterface;
    private ECLAccountListener accountListener;
    private BmsRequestType requestType;
    private String relativeUrl;

    /**
     * <p> Context object for retrieving parameters for the following Bridge Maintenance System requests.
     * <ul>
     * <li>GetUUID</li>
     * <li>GetActions</li>
     * <li>GetFile</li>
     * <li>ActionResult</li>
     * </ul>
     * </p>
     *
     * @param accountInterface valid instance
     * @param accountListener  valid instance
     * @param requestType      request type
     */
    BridgeMaintenanceSystemServerInfo(ECLAccountInterface accountInterface, ECLAccountListener accountListener, BmsRequestType requestType) {
        this.accountInterface = accountInterface;
        this.accountListener = accountListener;
        this.requestType = requestType;
    }

    /**
     * <p> Sets the url used for file requests </p>
     *
     * @param relativeUrl url <code>String</code>
     */
    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    @Override
    public URL getUrl() throws MalformedURLException {

        // For GET_FILE, relativeUrl must be an absolute URL, and setRelativeUrl must be called
        // before getUrl.
        if (this.requestType == BmsRequestType.GET_FILE) {

            return new URL(this.relativeUrl);
        }

        String pathName = buildBaseUrl(accountListener.getServerType()) + this.requestType.path;

        return new URL(pathName);
    }

    //////////////////////////////////////////////////////
    // ECCTransportServerInfo overrides
    //////////////////////////////////////////////////////

    @Override
    public ECCSensitiveDataInterface getPassword() {
        // Fetched from the listener on every call and never cached.
        return this.accountListener.getBridgeMaintenanceSystemPassword(this.accountInterface);
    }

    @Override
    public ECCSensitiveDataInterface getUsername() {
        return this.accountListener.getBridgeMaintenanceSystemUsername(this.accountInterface);
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public boolean isUsernamePasswordRequired() {
        return true;
    }

    public boolean hasCredentials() {
        // Both values must be present and non-empty. Each getter is called twice, so the listener
        // is asked twice.
        return ((this.getUsername() != null)
                && (this.getPassword() != null)
                && (this.getUsername().getLength() > 0)
                && (this.getPassword().getLength() > 0));
    }

    @Override
    public ECLProxyInfo getProxyInfo() {
        return this.accountListener.getProxyInfo();
    }

    ///////////////////////////////////////
    // Private methods
    ///////////////////////////////////////

    private static final String BRIDGE_API_PATH = "bridge/api/";

    /**
     * <p> Builds up the base url based on server type.
     *
     * @param serverType server type, PROD when null
     * @return fully qualified base url
     */
    private String buildBaseUrl(ECLServerType serverType) {

        // The simulator server type reaches the BMS that the bms.simulator.url setting names.
        if (serverType == ECLServerType.CONVERGE_SIMULATOR && System.getProperty("bms.simulator.url") != null) {
            return System.getProperty("bms.simulator.url");
        }
        // A null server type falls back to PROD.
        if (serverType == null) {

            serverType = ECLServerType.PROD;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("https://").append(serverType.getBmsHostname()).append("/").append(BRIDGE_API_PATH);

        return sb.toString();
    }

    ///////////////////////////////////////////////////////
    // Private Types
    ///////////////////////////////////////////////////////

    enum BmsRequestType {

        GET_UUID("getuuid"),
        GET_ACTIONS("getactions"),
        /**
         * Empty because a file URL comes entirely from relativeUrl.
         */
        GET_FILE(""),
        ACTION_RESULT("actionresult");

        final String path;

        BmsRequestType(String path) {
            this.path = path;
        }
    }
}
