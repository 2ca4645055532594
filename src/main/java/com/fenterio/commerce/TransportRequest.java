/*
 * Base for a request carried by Transport. Subclasses supply the body bytes and parse the response
 * stream. This class holds the content type and timeout, plus the response status, response
 * content type and error that Transport records. error is the single result channel: failed sets
 * it, resetResponse clears it, and Transport reads it after parsing to choose the failure code.
 * The 400, empty-body and bad-response handling can be overridden through
 * handleResponseWithStatusOf400, canAcceptNoBodyResponse and actUponBadResponse.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class TransportRequest {
    /**
     * These bookkeeping fields are excluded from Jackson serialization.
     */
    @JsonIgnore
    public ECCError error;
    @JsonIgnore
    public long timeoutInSeconds;
    @JsonIgnore
    public String responseContentType;
    @JsonIgnore
    public int responseStatus;
    @JsonIgnore
    public String contentType;


    public TransportRequest( int timeoutInSeconds, String contentType )
    {
        this.timeoutInSeconds = timeoutInSeconds;
        this.contentType = contentType;
    }

    /**
     * Copies field values; error is shared by reference with the source request.
     */
    public TransportRequest( TransportRequest transportRequest )
    {
        this.error = transportRequest.error;
        this.timeoutInSeconds = transportRequest.timeoutInSeconds;
        this.responseContentType = transportRequest.responseContentType;
        this.responseStatus = transportRequest.responseStatus;
        this.contentType = transportRequest.contentType;
    }


    public abstract byte[] getContent();

    public void failed(ECCError err) {
        error = err;
    }

    @JsonIgnore
    public long getTimeoutInMilliseconds()
    {
        // Multiplies as long, so large second counts do not overflow int; e.g. 30 gives 30000.
        return timeoutInSeconds * 1000L;
    }

    public abstract void parseResponse(InputStream body) throws IOException;

    public String getContentType() {

        return contentType;
    }

    public void setResponseContentType(String value) {
        this.responseContentType = value;
    }

    public void setResponseStatus(final int value) {
        this.responseStatus = value;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public void resetResponse() {
        error = null;
    }

    public ECCError getError() {
        return error;
    }

    /**
     * True only for status 200 whose content type contains "text/xml" in any case, so the content
     * type must be non-null when the status is 200.
     */
    boolean isXmlResponse( final int responseStatus, final String responseContentType )
    {
        if(responseStatus==200)
        {
            return responseContentType.toLowerCase().contains("text/xml");
        }
        return false;
    }

    @JsonIgnore
    public List<String> getSensitiveFields(){
        return Collections.emptyList();
    }

    /**
     * Default handling records ECLTransactionRequestBad without reading the body.
     */
    public void handleResponseWithStatusOf400( Response response, CommerceLogger commerceLogger ){

        commerceLogger.info("The status of response is 400");
        failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
    }

    /**
     * A body is passed to the subclass parser. With no body, the error is left untouched if
     * canAcceptNoBodyResponse allows that, and set to response-bad otherwise. An IOException from
     * parsing also becomes response-bad.
     */
    public void parseResponse( Response response, CommerceLogger commerceLogger )
    {
        try {
            ResponseBody body = response.body();
            if ( body != null) {
                parseResponse(response.body().byteStream());
            } else if( canAcceptNoBodyResponse() ){
                return;
            }else {
                commerceLogger.warn("processResponse NULL body");
                failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
            }
        } catch (IOException ex) {

            commerceLogger.warn("processResponse threw exception:" + ex.getMessage());
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad) );
        }
    }

    /**
     * Used by Transport for a null response or a response-bad code: it records the error and then
     * notifies the receiver itself.
     */
    public void actUponBadResponse(ECCTransportReceiver receiver )
    {
        failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
        receiver.requestDone(this);
    }

    @JsonIgnore
    public boolean canAcceptNoBodyResponse(){ return false;
    }

}
