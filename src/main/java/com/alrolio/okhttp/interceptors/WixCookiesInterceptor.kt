package com.alrolio.okhttp.interceptors

import android.webkit.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives the request's URL the app's session and XSRF cookies where it has cookies but lacks them,
 * then sends the URL's cookies with the request.
 */
class WixCookiesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val cookieManager = CookieManager.getInstance()
        val cookie = cookieManager.getCookie(url)
        WixSessionCookies.addWixBrowserSess(cookieManager, url, cookie)
        WixSessionCookies.addXSRFToken(cookieManager, url, cookie)
        val cookies = cookieManager.getCookie(url) ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Cookie", cookies).build())
    }
}
