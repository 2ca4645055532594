/*
 * A request that checks each response through process, where a non-null result means a match, and
 * then receives that result through accept.
 */
package com.fenterio.commerce.pipeline;

public interface ProcessableRequest<Response, ResponseObject> {

    ResponseObject process(Response response);
    void accept(ResponseObject responseObject);
}
