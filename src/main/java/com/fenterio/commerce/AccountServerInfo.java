/*
 * Supplies transport server details for an account by asking a listener: the username and password
 * are the listener's merchant alias and secret key for the held account, and the proxy comes from
 * the listener too. The URL is always null, the server is always marked external and credentials
 * are always required.
 */
package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

/* package */ class AccountServerInfo implements ECCTransportServerInfo {
    private final ECLAccountInterface account;
    private final ECLUnifiedGatewayAccountListener listener;

    AccountServerInfo(ECLAccountInterface account,ECLUnifiedGatewayAccountListener listener) {
        this.account = account;
        this.listener = listener;
    }

    @Override
    public ECCSensitiveDataInterface getUsername() {
        // With no listener there is nothing to ask, so username, password and proxy info are all
        // null.
        if (listener != null) {
            return listener.getMerchantAlias(account);
        }
        return null;
    }

    @Override
    public ECCSensitiveDataInterface getPassword() {
        if (listener != null) {
            return listener.getMerchantSecretKey(account);
        }
        return null;
    }

    @Override
    public ECLProxyInfo getProxyInfo() {
        if (listener != null) {
            return listener.getProxyInfo();
        }
        return null;
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        return null;
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public boolean isUsernamePasswordRequired() {
        return true;
    }
}
