package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseTransactionSearchDeserialization {
    /**
     * Expects a holder with resultCode and builtObject. Unlike Builder.build, the object is
     * returned whatever resultCode says. An IOException or an unknown code gives
     * ECLJniJsonUnableToParse with a null object.
     */
    public static OperationResultHolder<ResponseTransactionSearch> deserialize(String jsonResponseHolder) {
        try {
            ObjectMapper objectMapper = JsonUtility.getObjectMapper();
            JsonNode rootNode = objectMapper.readTree(jsonResponseHolder);

            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(rootNode.path("resultCode").asText());

            ResponseTransactionSearch responseObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(rootNode.path("builtObject")), ResponseTransactionSearch.class);

            return new OperationResultHolder<>(resultCode, responseObject);

        } catch (IOException | IllegalArgumentException e) {
            // propagate as ECLCommerceError - Unable to Parse
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
