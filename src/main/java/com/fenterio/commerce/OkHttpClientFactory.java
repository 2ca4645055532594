/*
 * Builds OkHttp clients for transport requests. createHttpClient picks one of two TLS setups
 * depending on whether the server is external, applies the request's timeout to both connecting
 * and reading, and turns off OkHttp's own redirect handling. When proxy info is given, it adds an
 * HTTP proxy on top. RedirectInterceptor is added before LoggingInterceptor, so it wraps it and
 * every hop is logged separately, including a followed redirect. LoggingInterceptor logs masked
 * requests and responses at debug level and rebuffers the response body so callers can still read
 * it.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkHttpClientFactory
{

    private static final Logger LOGGER = LoggerFactory.getLogger(OkHttpClientFactory.class);
    private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger(LOGGER, OkHttpClientFactory.class.getName());

    /**
     * Matches a quoted keystorePassword key in any letter case, then the colon with optional
     * spaces, then its quoted value up to the next quote. sanitize keeps the key through group 1
     * and masks the value, so "KeystorePassword":"abc" becomes "KeystorePassword" : "******".
     */
    private static final Pattern KEYSTORE_PASSWORD_PATTERN = Pattern.compile("\"(?i)(keystorePassword)\"\\s*:\\s*\".*?\"");

    public static OkHttpClientFactory INSTANCE = new OkHttpClientFactory();

    private OkHttpClientFactory()
    {
    }

    /**
     * Null installs a fresh default factory, so passing null restores the default behavior.
     */
    static void setInstance(OkHttpClientFactory f)
    {
        if (f == null)
        {
            INSTANCE = new OkHttpClientFactory();
        }
        else
        {
            INSTANCE = f;
        }
    }

    /**
     * Returns null without building anything when the request, the server info, its URL or the
     * payload type is null. It also returns null when building the client throws, because that
     * exception is only logged. withProxy runs outside the try, so a failure while applying the
     * proxy, such as a non-numeric port, reaches the caller.
     */
    @Nullable
    OkHttpClient createHttpClient(TransportRequest transportRequest, ECCTransportServerInfo transportServerInfo, ECLProxyInfo proxyInfo, PayloadType payloadType) throws MalformedURLException
    {
        OkHttpClient httpClient = null;
        if (transportRequest != null && transportServerInfo != null && transportServerInfo.getUrl() != null && payloadType != null)
        {
            try
            {
                if (transportServerInfo.isExternal())
                {
                    httpClient = createExternalClient(transportRequest, payloadType);
                }
                else
                {
                    httpClient = createInternalClient(transportRequest, payloadType);
                }
            }
            catch (Exception ne)
            {
                COMMERCE_LOGGER.error("Unable to create an http client: {}", ne);
            }
            if (httpClient != null && proxyInfo != null)
            {
                httpClient = withProxy(httpClient, proxyInfo);
            }
        }
        return httpClient;
    }

    /**
     * Identical to createInternalClient except for the flag passed to TlsSocketFactory. Because of
     * followRedirects(false), redirects are handled only by RedirectInterceptor.
     */
    private OkHttpClient createExternalClient(TransportRequest transportRequest, PayloadType payloadType) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
    {
        TlsSocketFactory socketFactory = new TlsSocketFactory(false);
        return new OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, socketFactory.getTrustManager())
            .connectTimeout(transportRequest.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
            .readTimeout(transportRequest.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(new RedirectInterceptor())
            .addInterceptor(new LoggingInterceptor(transportRequest, payloadType))
            .build();
    }

    private OkHttpClient createInternalClient(TransportRequest transportRequest, PayloadType payloadType) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
    {
        TlsSocketFactory socketFactory = new TlsSocketFactory(true);
        return new OkHttpClient.Builder()
                .sslSocketFactory(socketFactory, socketFactory.getTrustManager())
                .connectTimeout(transportRequest.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .readTimeout(transportRequest.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor(new RedirectInterceptor())
                .addInterceptor(new LoggingInterceptor(transportRequest, payloadType))
                .build();
    }

    /**
     * newBuilder keeps everything already configured on the client, including interceptors and
     * timeouts, and only adds an HTTP proxy. The port string goes through Integer.parseInt, so a
     * non-numeric port throws NumberFormatException. An authenticator is attached only when a user
     * is set.
     */
    private OkHttpClient withProxy(OkHttpClient client, ECLProxyInfo proxyInfo)
    {
        if (proxyInfo.getUser() != null)
        {
            COMMERCE_LOGGER.debug("proxy support enabled with authentication");
            return client
                    .newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getAddress().getData(), Integer.parseInt(proxyInfo.getPort().getData()))))
                    .proxyAuthenticator(proxyAuthenticator(proxyInfo))
                    .build();
        }
        else
        {
            COMMERCE_LOGGER.debug("proxy support enabled without authentication");
            return client
                    .newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getAddress().getData(), Integer.parseInt(proxyInfo.getPort().getData()))))
                    .build();
        }
    }

    private Authenticator proxyAuthenticator(ECLProxyInfo proxyInfo)
    {
        // OkHttp calls this when the proxy challenges for credentials. Returning a request retries
        // it, and returning null stops. Because the code checks for an existing
        // Proxy-Authorization header, it makes only one attempt, so wrong credentials end the
        // request instead of looping.
        return (route, response) ->
        {
            if (response.request().header("Proxy-Authorization") != null)
            {
                // Give up, we're already failing authentication.
                COMMERCE_LOGGER.debug("proxy auth failed, ending http request processing");
                return null;
            }
            else
            {
                COMMERCE_LOGGER.debug("adding proxy auth header to request");
                String credential = Credentials.basic(proxyInfo.getUser().getData(), proxyInfo.getPassword().getData());
                return response.request().newBuilder().header("Proxy-Authorization", credential).build();
            }
        };
    }

    /**
     * XML payloads are masked by debugSanitizedXml using the request's sensitive field names.
     * Every other payload type is masked by the keystorePassword pattern in sanitize.
     */
    static class LoggingInterceptor implements Interceptor
    {

        private final PayloadType payloadType;
        private TransportRequest transportRequest;

        public LoggingInterceptor(TransportRequest transportRequest, PayloadType payloadType)
        {
            this.transportRequest = transportRequest;
            this.payloadType = payloadType;
        }

        /**
         * Writes the body into an okio Buffer and decodes it as UTF-8. Returns null when the
         * request has no body.
         */
        private String readBody(Request request) throws IOException
        {
            final Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            if (copy.body() != null)
            {
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            }
            return null;
        }

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            // Start time in nanoseconds. The logged duration is (t2 - t1) / 1e6, so 2,500,000 ns
            // prints as 2.5ms.
            long t1 = System.nanoTime();
            List<String> sensitiveFields = transportRequest.getSensitiveFields();
            if (payloadType == PayloadType.XML)
            {
                COMMERCE_LOGGER.debugSanitizedXml(String.format("Sending request %s on %s%n%s%n%s", request.url(), chain.connection(), request, readBody(request)), sensitiveFields);
            }
            else
            {
                COMMERCE_LOGGER.debug(String.format("Sending request %s on %s%n%s%n%s", request.url(), chain.connection(), request, sanitize(readBody(request))));
            }
            Response response = chain.proceed(request);
            if(response.body() != null) {
                // bytes() reads and closes the whole body, so the body can be consumed only once.
                // finalResponse wraps the same bytes in a new body with the original content type,
                // which lets the caller still read it.
                byte[] bytes = response.body().bytes();
                Response finalResponse = response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), bytes))
                        .build();
                String responseText = new String(bytes, StandardCharsets.UTF_8);

                long t2 = System.nanoTime();
                if (payloadType == PayloadType.XML)
                {
                    COMMERCE_LOGGER.debugSanitizedXml(String.format("Received response for %s in %.1fms%n%s%n%s", response.request().url(), (t2 - t1) / 1e6d, response, responseText.replaceAll("\n", "")), sensitiveFields);
                }
                else
                {
                    COMMERCE_LOGGER.debugLongString(String.format("Received response for %s in %.1fms%n%s%n%s", response.request().url(), (t2 - t1) / 1e6d, response, sanitize(responseText).replaceAll("\n","")));
                }

                // The request body is read again from the original request and passed to the
                // commerce factory. This happens only for responses that have a body, and
                // responses without one are returned unchanged.
                ECLCommerceExtension.Instance.getCommerceFactory().saveGatewayRequest(readBody(request));

                return finalResponse;
            }
            return response;
        }

        protected String sanitize(String logEntry)
        {
            // Entries that ECLStringUtil.isNullOrEmpty reports as empty are returned as they are.
            // In all other entries, every keystorePassword value is masked.
            return !ECLStringUtil.isNullOrEmpty(logEntry, true) ? KEYSTORE_PASSWORD_PATTERN.matcher(logEntry).replaceAll("\"$1\" : \"******\"") : logEntry;
        }
    }

    /**
     * Follows redirects here because the clients disable OkHttp's automatic following. For 301,
     * 302, 303, 307 and 308, the Location header is resolved against the request URL, so a
     * relative "/next" keeps the request's scheme and host. The same request, with its method and
     * body, is then resent to that target.
     */
    static class RedirectInterceptor implements Interceptor
    {

        public RedirectInterceptor()
        {
        }

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            Response response = chain.proceed(request);

            switch (response.code())
            {
                case 307:
                case 308:
                case 301:
                case 302:
                case 303:
                    break;
                default:
                    return response;
            }
            COMMERCE_LOGGER.debug("connection redirected");
            String location = response.headers().get("Location");
            // resolve returns null for a location it cannot parse. In that case, as when the
            // header is missing, the redirect response itself is returned.
            HttpUrl target = location != null ? request.url().resolve(location) : null;
            if (target != null)
            {
                // The first response is closed before resending so its resources are released. The
                // second response is returned whatever its status, so at most one redirect is
                // followed.
                response.close();
                Request.Builder builder = request.newBuilder();
                builder.url(target);
                return chain.proceed(builder.build());
            }
            else
            {
                return response;
            }
        }
    }

    /**
     * Chooses how LoggingInterceptor masks logged payloads: XML by sensitive field names, and
     * anything else by the keystorePassword pattern.
     */
    public enum PayloadType
    {
        XML,
        JSON
    }

    public enum RequestType
    {
        GET,
        POST
    }
}
