/*
 * Seeds a WebView CookieManager with session cookies for a URL: each method skips a null cookie
 * string or a name already found in it, otherwise it writes a newly generated value.
 */
package com.alrolio.okhttp.interceptors;

import android.webkit.CookieManager;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public abstract class WixSessionCookies {
    @NotNull private static final String XSRF_TOKEN = "XSRF-TOKEN";
    @NotNull private static final String WIX_BROWSER_SESS = "_wix_browser_sess";

    static void addWixBrowserSess(CookieManager cookieManager, String url, String cookie) {
        if (cookie == null) return;

        if (WixCookiesUtilsKt.findCookie(cookie, WIX_BROWSER_SESS) != null)
            return;

        cookieManager.setCookie(url, WIX_BROWSER_SESS + "=" + UUID.randomUUID());
    }

    static void addXSRFToken(CookieManager cookieManager, String url, String cookie) {
        if (cookie == null) return;

        if (WixCookiesUtilsKt.findCookie(cookie, XSRF_TOKEN) != null)
            return;

        // Seconds since the epoch, not milliseconds; the cookie value is these seconds, a pipe,
        // then a random UUID.
        final long now = System.currentTimeMillis() / 1000;
        final String token = UUID.randomUUID().toString();

        cookieManager.setCookie(url, XSRF_TOKEN + "=" + now + "|" + token);
    }
}
