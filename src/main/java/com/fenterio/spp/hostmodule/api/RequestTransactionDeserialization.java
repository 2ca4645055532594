/*
 * Turns JSON text back into RequestTransaction objects, either from a wrapped request or from a
 * stored build result that carries its own code. Both methods use the mapper from JsonUtility and
 * report any parse failure as ECLJniJsonUnableToParse with a null request.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class RequestTransactionDeserialization {

    public static OperationResultHolder<RequestTransaction> deserialize(String requestAsJson) {
        try {
            ObjectMapper om = JsonUtility.getObjectMapper();

            JsonNode rootJsonNode = om.readTree(requestAsJson);

            // The request sits under the "objectToSerialize" key, and Jackson's path() gives a
            // missing node rather than null when that key is absent.
            RequestTransaction request = om.treeToValue(
                    rootJsonNode.path("objectToSerialize"),
                    RequestTransaction.class);

            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLNone, request);
        } catch (IOException parseException) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }

    public static OperationResultHolder<RequestTransaction> deserializeOperationResult(String requestAsJson) {
        try {
            ObjectMapper om = JsonUtility.getObjectMapper();

            final JsonNode rootJsonNode = om.readTree(requestAsJson);
            // valueOf throws IllegalArgumentException when the text matches no constant, for
            // example when resultCode is absent, and the catch below maps that to a parse error.
            final ECLCommerceError.Codes errorCode = ECLCommerceError.Codes.valueOf(rootJsonNode.path("resultCode").asText());

            JsonNode builtObject = JsonUtility.getObjectToSerialize(rootJsonNode.path("builtObject"));

            RequestTransaction objectBuilt = om.treeToValue(builtObject, RequestTransaction.class);
            // The decoded code is passed on unchanged, so a result other than ECLNone still
            // carries whatever object was stored.
            return new OperationResultHolder<>(errorCode, objectBuilt);
        } catch (IOException | IllegalArgumentException parseException) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }

}
