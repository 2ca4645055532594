/*
 * Builds the HTTP headers that identify this client and the host app, then caches them in one
 * static list shared by the whole process. Double-checked locking makes only one thread build the
 * list, and the account and listener passed on that first build decide the headers every later
 * caller gets. clearCache drops the list so the next call builds it again.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import nornelin.content.Context;
import nornelin.content.Platform;
import nornelin.provider.Settings;

import java.util.ArrayList;
import java.util.List;

class ClientHeaderProvider {
    /**
     * Volatile so the unlocked first check sees either null or a fully built list.
     */
    private static volatile List<Transport.HttpHeader> cachedHeaders;
    private static final Object lock = new Object();

    public static List<Transport.HttpHeader> getHttpHeaders(ECLAccountInterface account, ECLUnifiedGatewayAccountListener accountListener) {
        // Fast path without the lock; the second check inside the lock stops a thread that waited
        // from building the list again.
        if (cachedHeaders == null) {
            synchronized (lock) {
                if (cachedHeaders == null) {
                    List<Transport.HttpHeader> headers = new ArrayList<Transport.HttpHeader>() {{
                        add(new Transport.HttpHeader("API-Client", "COMMERCE_SDK"));
                        add(new Transport.HttpHeader("API-Client-Version", ECLCoreInformation.getVersion()));
                    }};

                    // With no listener, only the two fixed API-Client headers are sent.
                    if (accountListener != null) {
                        ECCSensitiveDataInterface vendorAppName = accountListener.getVendorAppName(account);
                        if (vendorAppName != null) {
                            headers.add(new Transport.HttpHeader("API-Client-App", vendorAppName.getData()));
                        }

                        ECCSensitiveDataInterface vendorAppVersion = accountListener.getVendorAppVersion(account);
                        if (vendorAppVersion != null) {
                            headers.add(new Transport.HttpHeader("API-Client-App-Version", vendorAppVersion.getData()));
                        }

                        Context context = accountListener.getApplicationContext();
                        if (context != null) {
                            Platform vendorPlatform = Settings.Secure.getPlatform(context.getContentResolver());
                            if (vendorPlatform != null) {
                                headers.add(new Transport.HttpHeader("API-Client-Platform", vendorPlatform.name()));
                            }

                            String vendorPlatformVersion = Settings.Secure.getPlatformVersion(context.getContentResolver());
                            // The platform version header is added only when the value passes the
                            // isNullOrEmpty check.
                            if (!ECLStringUtil.isNullOrEmpty(vendorPlatformVersion, true)) {
                                headers.add(new Transport.HttpHeader("API-Client-Platform-Version", vendorPlatformVersion));
                            }
                        }
                    }
                    // Assigned only after every header is added, so no thread can see a partly
                    // filled list; every caller then receives this same list instance.
                    cachedHeaders = headers;
                }
            }
        }

        return cachedHeaders;
    }

    /**
     * Clear the cached headers, so they are built again on the next request.
     */
    protected static void clearCache() {
        // Taken under the same lock as the build, so a reset cannot interleave with a build in
        // progress.
        synchronized (lock) {
            cachedHeaders = null;
        }
    }
}
