/*
 * Adds app-specific headers to every outgoing OkHttp request. Each top-level value is a function
 * that takes a request and an Android context and returns a new request with one header set. The
 * values come from string resources, package info, the WebView user agent or the WebView cookie
 * store. The interceptor passes the request through these functions in list order, then sends the
 * result down the chain.
 */
package com.alrolio.okhttp.interceptors

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.annotation.StringRes
import com.alrolio.AppInfo
import com.alrolio.R
import java.nio.charset.Charset
import kotlin.text.Charsets
import okhttp3.Request

private const val X_XSRF_TOKEN_KEY = "X-XSRF-TOKEN"
private const val WIX_HEADER_KEY = "X-Wix-Mobile-App"
private const val WIX_HEADER_VALUE = "Wix"
private const val USER_AGENT_KEY = "User-Agent"
private const val MOBILE_APP_TYPE_HEADER_KEY = "Mobile_App_Type"
private const val MOBILE_BRANDED_APP_ID_HEADER_KEY = "Mobile_Branded_App_Id"
private const val X_WIX_MOBILE_APP_VERSION_HEADER_KEY = "X-Wix-Mobile-App-Version"
private const val XSRF_TOKEN = "XSRF-TOKEN"

/**
 * Returns a new request in which the named header has only the given value; the receiver stays
 * unchanged.
 */
private fun Request.overrideRequestHeader(headerName: String, headerValue: String): Request {
    val requestBuilder = newBuilder()
    requestBuilder.removeHeader(headerName).header(headerName, headerValue)
    return requestBuilder.build()
}

/**
 * The string resource is resolved against the context on each call, not when the transform is
 * built.
 */
private fun simpleStringResourceHeaderTransform(headerName: String, @StringRes stringResId: Int): (Request, Context) -> Request =
    { request, context -> request.overrideRequestHeader(headerName, context.getString(stringResId)) }

internal val MobileAppType = simpleStringResourceHeaderTransform(MOBILE_APP_TYPE_HEADER_KEY, R.string.mobileAppType)

internal val MobileBrandedAppId = simpleStringResourceHeaderTransform(MOBILE_BRANDED_APP_ID_HEADER_KEY, R.string.mobileBrandedAppId)

/**
 * The value is the resource string, a slash and the installed versionName, so a resource of abc
 * with version 2.1 gives abc/2.1.
 */
internal val RequestHeaderVersionName: (Request, Context) -> Request = { request, context ->
    request.overrideRequestHeader(
        X_WIX_MOBILE_APP_VERSION_HEADER_KEY,
        "${context.getString(R.string.requestHeaderVersionName)}/${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
    )
}

// The dev BI user agent is only applied in development builds; this build is production.
internal val OrangeBiCustomUserAgent: (Request, Context) -> Request = { request, context ->
    if ("production" == "development") {
        request.overrideRequestHeader(USER_AGENT_KEY, context.getString(R.string.requestHeaderDevBiUserAgent))
    } else {
        request
    }
}

/**
 * toByteArray with US-ASCII turns each non-ASCII character into a question-mark byte, so é becomes
 * ?, and decoding the remaining ASCII bytes as UTF-8 leaves them as they are.
 */
internal val AddUserAgent: (Request, Context) -> Request = { request, context ->
    val defaultUserAgent = WebSettings.getDefaultUserAgent(context)!!
    // Re-encode the user agent through US-ASCII so it is safe as a header value
    val bytes = defaultUserAgent.toByteArray(Charset.forName("US-ASCII"))
    request.overrideRequestHeader(USER_AGENT_KEY, "${String(bytes, Charsets.UTF_8)} Wix/${AppInfo.versionName}")
}

internal val AddWixHeader: (Request, Context) -> Request = { request, _ ->
    request.overrideRequestHeader(WIX_HEADER_KEY, WIX_HEADER_VALUE)
}

/**
 * Copies the XSRF-TOKEN cookie stored for this URL into the X-XSRF-TOKEN header; if no token is
 * found, the request goes on unchanged.
 */
internal val AddXSRFFromCookie: (Request, Context) -> Request = { request, _ ->
    val token = CookieManager.getInstance().getCookie(request.url.toUri().toString()).findCookie(XSRF_TOKEN)
    token?.let { request.overrideRequestHeader(X_XSRF_TOKEN_KEY, it) } ?: request
}

/**
 * Runs every request through the header transforms above, in order, reading resources from context.
 */
class WixHeadersInterceptor(private val context: Context) : okhttp3.Interceptor {
    /**
     * Order matters, because both user-agent transforms write User-Agent and the later one wins.
     */
    private val transforms = listOf(
        MobileAppType, MobileBrandedAppId, RequestHeaderVersionName, AddUserAgent, OrangeBiCustomUserAgent, AddWixHeader, AddXSRFFromCookie
    )

    /**
     * Each transform receives the previous one's output, starting from the chain's original
     * request.
     */
    override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response =
        chain.proceed(transforms.fold(chain.request()) { request, transform -> transform(request, context) })
}
