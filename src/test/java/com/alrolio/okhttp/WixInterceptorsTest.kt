/*
 * Sends requests through the app's cookie and header interceptors in an OkHttp client whose last
 * interceptor records the outgoing request and answers 200 itself, so nothing reaches the network.
 * The tests check cookies copied from the platform CookieManager and the session and XSRF values
 * added alongside them. They also check the fixed app headers and the User-Agent suffix, including
 * with a non-ASCII default user agent.
 */
package com.alrolio.okhttp

import android.webkit.CookieManager
import com.alrolio.okhttp.interceptors.WixCookiesInterceptor
import com.alrolio.okhttp.interceptors.WixHeadersInterceptor
import com.alrolio.okhttp.interceptors.findCookie
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowWebSettings

@RunWith(RobolectricTestRunner::class)
class WixInterceptorsTest {
    private val url = "https://shop.example.com/api/orders"

    /** Sends a request through the app's interceptors and returns it as it would leave the app. */
    private fun send(): Request {
        var sent: Request? = null
        // The cookie interceptor runs before the header interceptor, so the headers step sees the
        // request with its cookies already set.
        val client = OkHttpClient.Builder()
            .addInterceptor(WixCookiesInterceptor())
            .addInterceptor(WixHeadersInterceptor(RuntimeEnvironment.getApplication()))
            .addInterceptor { chain ->
                sent = chain.request()
                // chain.proceed is never called, so this terminal interceptor both captures the
                // request and ends the chain.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("".toResponseBody()).build()
            }
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().close()
        // The !! fails the test if the terminal interceptor was never reached.
        return sent!!
    }

    @Test
    fun requestCarriesTheAppsCookiesAndHeaders() {
        CookieManager.getInstance().setCookie(url, "login=abc")
        val request = send()

        val cookies = request.header("Cookie")
        // findCookie is applied to the nullable Cookie header and returns the named cookie's
        // value.
        assertEquals("abc", cookies.findCookie("login"))
        assertNotNull(cookies.findCookie("_wix_browser_sess"))
        val xsrf = cookies.findCookie("XSRF-TOKEN")!!
        // The XSRF value is digits, a pipe, then 36 characters of hex digits and dashes.
        assertTrue(xsrf.matches(Regex("\\d+\\|[0-9a-f-]{36}")))
        assertEquals(xsrf, request.header("X-XSRF-TOKEN"))
        assertEquals("pos", request.header("Mobile_App_Type"))
        assertEquals("alrolio-pos", request.header("Mobile_Branded_App_Id"))
        assertEquals("Android/1.0.0", request.header("X-Wix-Mobile-App-Version"))
        assertEquals("Wix", request.header("X-Wix-Mobile-App"))
        assertTrue(request.header("User-Agent")!!.endsWith(" Wix/1.0.0"))
    }

    @Test
    fun aUserAgentWithAnAccentedModelNameStillLetsRequestsThrough() {
        // OkHttp rejects header values with non-ASCII characters such as è, so this checks that a
        // request still goes out with the suffixed User-Agent.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 14; Modèle 5)")
        assertTrue(send().header("User-Agent")!!.endsWith(" Wix/1.0.0"))
    }

    @Test
    fun existingCookiesAreKeptAndAUrlWithoutCookiesGetsNone() {
        // Cookies already set for the URL are kept as given rather than replaced by generated
        // ones.
        CookieManager.getInstance().setCookie(url, "XSRF-TOKEN=1|given")
        CookieManager.getInstance().setCookie(url, "_wix_browser_sess=mine")
        val request = send()
        assertEquals("1|given", request.header("X-XSRF-TOKEN"))
        assertEquals("mine", request.header("Cookie").findCookie("_wix_browser_sess"))

        // With every cookie removed, the request carries neither a Cookie header nor an
        // X-XSRF-TOKEN header.
        CookieManager.getInstance().removeAllCookies(null)
        val bare = send()
        assertNull(bare.header("Cookie"))
        assertNull(bare.header("X-XSRF-TOKEN"))
    }
}
