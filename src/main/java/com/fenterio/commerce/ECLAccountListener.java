package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCertificateInfo;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import nornelin.content.Context;

/**
 * A listener for events from an account
 */
@SupportedSince(Version = "2.4.0")
public interface ECLAccountListener {
    /**
     * An account has successfully initialized. The account is ready for use.
     * @param account The account
     */
    void accountDidInitialize(ECLAccountInterface account);

    /**
     * An account encountered a problem while initializing and will not be ready to use.
     * @param account The account
     * @param error The error
     */
    void accountDidFailToInitialize(ECLAccountInterface account, ECCError error);

    /**
     * An account's default currency code has changed.
     * @param account The account
     * @param currencyCode The new default currency code
     */
    void accountDefaultCurrencyDidChange(ECLAccountInterface account, ECLCurrencyCode currencyCode);

    /**
     * @return {@link Context} of host application.
     */
    Context getApplicationContext();

    /**
     * Gets the persistent settings to read and write from
     * @return The settings
     */
    ECLPersistentSettingsInterface getPersistentSettings();

    /**
     * Information about the proxy, if a proxy is needed
     * @return The proxy. If null, no proxy is needed
     */
    ECLProxyInfo getProxyInfo();
    
    /**
     * Gets the server type to be used
     * @return The server type
     */
    ECLServerType getServerType();

    /**
     * A certificate must be updated before an account can be used.
     * @param certificateInfo Information about the certificate
     */
    @SupportedSince(Version = "5.5.0")
    void certificateUpdateRequired(ECLCertificateInfo certificateInfo);

    /**
     * Provides the Bridge Maintenance System username.
     * @param account The account
     * @return The Bridge Maintenance System username
     */
    @SupportedSince(Version = "5.5.0")
    ECCSensitiveDataInterface getBridgeMaintenanceSystemUsername(ECLAccountInterface account);

    /**
     * Provides the Bridge Maintenance System password.
     * @param account The account
     * @return The Bridge Maintenance System password
     */
    @SupportedSince(Version = "5.5.0")
    ECCSensitiveDataInterface getBridgeMaintenanceSystemPassword(ECLAccountInterface account);

    /**
     * Bridge Maintenance System reports success through this callback.
     */
    @SupportedSince(Version = "5.5.0")
    void bridgeMaintenanceSystemSuccess();

    /**
     * Bridge Maintenance System reports failure through this callback.
     * @param error The error that caused it to fail
     */
    @SupportedSince(Version = "5.5.0")
    void bridgeMaintenanceSystemFailure(ECCError error);

    /**
     * Every implementer of this interface must now supply the store-and-forward listener, because
     * the method is abstract. That obligation is why the member carries both the 6.8.0 API-change
     * marker and the SupportedSince marker.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    @SupportedSince(Version = "6.8.0")
    ECLStoreAndForwardListener getStoreAndForwardListener();
}
