/*
 * Sends a TransportRequest over HTTP with OkHttp and reports the result to an
 * ECCTransportReceiver. issueRequest gets the body and content type from the request, proxy info
 * and a client from OkHttpClientFactory, and builds the URL from the server info plus an optional
 * path and query parameters. It then adds fixed headers, caller headers and Basic credentials, and
 * enqueues the call. The asynchronous callback maps the HTTP status to an ECLCommerceError code,
 * lets the request parse or fail, and calls receiver.requestDone. currentUrl is instance state
 * that each call overwrites, so getCurrentUrl shows the latest URL built.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.util.Base64;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Transport {

    /**
     * Compared case-insensitively with the IOException message in onFailure; a match yields
     * ECLInvalidProxyCredentials instead of the generic communication failure.
     */
    private final static String proxyAuthFailureMessage =  "Failed to authenticate with proxy";
    /**
     * Header pair applied with Request.Builder.addHeader, which appends, so two entries with the
     * same key are both sent.
     */
    public static class HttpHeader {
        public final String key;
        public final String value;

        public HttpHeader(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Pair applied with HttpUrl.Builder.addQueryParameter, which percent-encodes key and value.
     */
    public static class QueryParameter {
        public final String key;
        public final String value;

        public QueryParameter(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(Transport.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, Transport.class.getName());

    private final ECCTransportServerInfo serverInfo;
    /**
     * Shared across calls on this instance and overwritten by each issueRequest before its request
     * is built.
     */
    private URL currentUrl;
    private final Base64 base64;
    private final OkHttpClientFactory.PayloadType payloadType;

    /**
     * Defaults the request type to POST.
     */
    public Transport(final ECCTransportServerInfo serverInfo, final Base64 base64, final OkHttpClientFactory.PayloadType payloadType) {
        this(serverInfo, base64, OkHttpClientFactory.RequestType.POST, payloadType);
    }

    public Transport(final ECCTransportServerInfo serverInfo, final Base64 base64, final OkHttpClientFactory.RequestType type,  final OkHttpClientFactory.PayloadType payloadType) {
        this.serverInfo = serverInfo;
        this.base64 = base64;
        this.requestType = type;
        this.payloadType = payloadType;
    }

    /**
     * GET sends no body; any other value sends the prepared body with POST.
     */
    private final OkHttpClientFactory.RequestType requestType;

    /**
     * Returns false for null arguments, a proxy lookup failure, a missing client or an IOException
     * while building the URL. It returns true once the call is enqueued, and also when a
     * credential problem has already been reported to the receiver. A true result therefore does
     * not mean the request succeeded.
     */
    public boolean issueRequest(final TransportRequest transportRequest, final ECCTransportReceiver receiver, final String path, final List<HttpHeader> additionalHeaders, final List<QueryParameter> queryParams) {
        // Both arguments are needed to report anything, so this case returns without notifying the
        // receiver.
        if ((transportRequest == null) || (receiver == null)) {
            commerceLogger.error("Transport.IssueRequest invalid input parameters");
            return false;
        }

        try {
            commerceLogger.debug("Transport.IssueRequest enters");

            byte[] content = transportRequest.getContent();
            String contentType = transportRequest.getContentType();
            commerceLogger.debug("Transport.IssueRequest request contents generated");

            // Null content becomes an empty body, and the charset is appended to the request's
            // type, e.g. "application/json" becomes "application/json; charset=utf-8".
            RequestBody body = RequestBody.create(MediaType.parse(contentType + "; charset=utf-8"), (content != null) ? content : new byte[0]);
            commerceLogger.debug("Transport.IssueRequest created request body");

            OkHttpClient client ;
            Request request;

            ECLProxyInfo proxyInfo;
            // A proxy lookup failure is recorded on the request and the receiver is told it is
            // done before false is returned.
            try {
                proxyInfo = serverInfo.getProxyInfo();
            } catch (ECLCommerceException ex) {
                transportRequest.failed(new ECLCommerceError(ex.getCode()));
                receiver.requestDone(transportRequest);
                return false;
            }

            // The factory may return null, which is handled as a communication failure.
            client = OkHttpClientFactory.INSTANCE.createHttpClient(transportRequest, serverInfo, proxyInfo, payloadType);
            if (client == null) {
                commerceLogger.error("Unable to create an http client");
                transportRequest.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                receiver.requestDone(transportRequest);
                return false;
            }

            // A non-blank path is trimmed and appended to the base path. For example, base path
            // "/api" and " /sale " give "/api/sale". Any query string on the base URL is not
            // carried over, because only protocol, host, port and path are reused.
            currentUrl = serverInfo.getUrl();
            if( ! ECLStringUtil.isNullOrEmpty(path, true) ){
                currentUrl  = new URL(currentUrl.getProtocol(), currentUrl.getHost(), currentUrl.getPort(),currentUrl.getPath() + path.trim());
            }

            if (queryParams != null && !queryParams.isEmpty() ) {
                // The URL is re-parsed with OkHttp so parameters are appended after any path added
                // above.
                HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(currentUrl.toString()).newBuilder();
                for(QueryParameter queryParam : queryParams) {
                    httpUrlBuilder.addQueryParameter(queryParam.key, queryParam.value);
                }
                currentUrl = httpUrlBuilder.build().url();
            }

            Request.Builder builder = new Request.Builder();

            // The fixed headers go in before the caller's headers; with addHeader, a caller header
            // of the same name is added alongside them and does not replace them.
            builder.url(currentUrl)
                    .addHeader("Cache-Control", "no-cache, no-store")
                    .addHeader("Accept", "*/*");

            if( additionalHeaders!=null && !additionalHeaders.isEmpty()) {
                for(HttpHeader httpHeader : additionalHeaders) {
                    builder.addHeader(httpHeader.key, httpHeader.value);
                }
            }

            // For GET the body built above is discarded.
            if( requestType==OkHttpClientFactory.RequestType.GET) {
                builder.get();
            } else {
                builder.post(body);
            }

            ECCSensitiveDataInterface username = serverInfo.getUsername();
            ECCSensitiveDataInterface password = serverInfo.getPassword();
            String credentials;
            // Credentials are sent only when both values exist, as "user:password" encoded with
            // the supplied Base64 helper using flag 2.
            if (username != null && password != null) {
                StringBuilder userNameAndPassword = new StringBuilder();
                userNameAndPassword.append(username.getData()).append(":").append(password.getData());
                credentials = userNameAndPassword.toString();

                // Without an encoder the credentials cannot be sent, so the request fails as
                // invalid credentials. It returns true because the receiver has already been
                // notified.
                if (base64 != null) {
                    builder.addHeader("Authorization", "Basic " + base64.encodeToString(credentials.getBytes(), 2));
                } else {
                    transportRequest.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
                    receiver.requestDone(transportRequest);
                    return true;
                }
            } else if (serverInfo.isUsernamePasswordRequired()) {
                transportRequest.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials));
                receiver.requestDone(transportRequest);
                return true;
            }

            request = builder.build();
            commerceLogger.debug("Transport.IssueRequest built request");

            // enqueue is asynchronous: issueRequest returns true before either callback runs, and
            // every later outcome reaches the receiver through requestDone or actUponBadResponse.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e != null) {
                        commerceLogger.error("http client failure: {}", e.getMessage());
                        // The proxy-auth message check applies only when an exception is present;
                        // a null exception always maps to communication failure.
                        transportRequest.failed(new ECLCommerceError(proxyAuthFailureMessage.equalsIgnoreCase(e.getMessage())? ECLCommerceError.Codes.ECLInvalidProxyCredentials : ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                    } else {
                        transportRequest.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
                    }
                    receiver.requestDone(transportRequest);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    commerceLogger.debug("Transport.IssueRequest OKHttpClient.Callback.onResponse enter");
                    // Progress is reported for every response, before its status is inspected.
                    receiver.progress(ECLTransactionProgress.RESPONSE_RECEIVED_FROM_PAYMENT_GATEWAY);
                    ECLCommerceError.Codes failureCode = ECLCommerceError.Codes.ECLNone;

                    if (response != null) {
                        transportRequest.setResponseStatus(response.code());
                        transportRequest.setResponseContentType(response.header("Content-Type"));

                        // Status mapping: 400 is delegated to the request and leaves failureCode
                        // as ECLNone, 401 gives invalid credentials, 402–499 gives
                        // ECLTransactionRequestBad, and 500–599 gives ECLInternalServerError. Any
                        // other code (for example 200, 204 or 302) is parsed. For example, 404
                        // yields ECLTransactionRequestBad.
                        int code = response.code();
                        if (code == 400) {
                            transportRequest.handleResponseWithStatusOf400(response, commerceLogger);
                        } else if (code == 401) {
                            failureCode = ECLCommerceError.Codes.ECLAccountInvalidCredentials;
                            // The error branches close the response here; the 400 and parse
                            // branches leave the response to TransportRequest.
                            response.close();
                        } else if (code >= 402 && code <= 499) {
                            failureCode = ECLCommerceError.Codes.ECLTransactionRequestBad;
                            response.close();
                        } else if (code >= 500 && code <= 599) {
                            failureCode = ECLCommerceError.Codes.ECLInternalServerError;
                            response.close();
                        } else {
                            transportRequest.parseResponse(response, commerceLogger);

                            // An error set while parsing becomes the failure code that drives the
                            // switch below.
                            ECCError err = transportRequest.getError();
                            if ((err != null) && (err instanceof ECLCommerceError))
                                failureCode = ((ECLCommerceError) err).getCode();
                        }
                    } else {
                        commerceLogger.info("processResponse no response");
                        // A null response routes to actUponBadResponse through the switch.
                        failureCode = ECLCommerceError.Codes.ECLTransactionResponseBad;
                    }

                    // Response-bad is passed to the request's own handler, which also notifies the
                    // receiver. ECLNone notifies directly. Any other code records an error only
                    // when none is set yet, so an error from the parser or the 400 hook is kept.
                    switch (failureCode) {
                        case ECLTransactionResponseBad:
                            transportRequest.actUponBadResponse(receiver);
                            break;
                        case ECLNone:
                            receiver.requestDone(transportRequest);
                            break;
                        default:
                            if (transportRequest.getError() == null) {
                                transportRequest.failed(new ECLCommerceError(failureCode));
                            }
                            receiver.requestDone(transportRequest);
                    }
                }
            });
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    public boolean issueRequest(final TransportRequest transportRequest, final ECCTransportReceiver receiver, final List<HttpHeader> additionalHeaders) {
        return issueRequest(transportRequest, receiver, null, additionalHeaders, null);
    }

    public boolean issueRequest(final TransportRequest transportRequest, final ECCTransportReceiver receiver) {
        return issueRequest(transportRequest, receiver, null, null, null);
    }

    public void cancelAllRequests() {
    }

    public void cancelRequestsForClass(Class cls) {
    }

    /**
     * Null until an issueRequest call gets past client creation; after that, the URL from the most
     * recent such call.
     */
    public URL getCurrentUrl() {
        return currentUrl;
    }

    protected void customizeRequest(Request.Builder builder, TransportRequest transportRequest) {
    }
}
