package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

/**
 * Receives the result of one host request, either through complete with the response or through
 * failed with an error.
 */
interface ResponseCallback <ResponseType> {
    /**
     * @param logger sink for diagnostic messages
     * @param response the response
     */
    void complete(CommerceLogger logger, ResponseType response);

    /**
     * @param logger sink for diagnostic messages
     * @param error the error
     */
    void failed(CommerceLogger logger, ECCError error);

    /**
     * A null error yields an empty string, so log calls can pass the error as it is.
     */
    static String describeError(ECCError error) {
        return error != null
                ? error.getClass().getSimpleName() + " " + error.getFullDisplayString() + " [" + error.getFullDisplayCode() + "]"
                : "";
    }
}
