package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseTransactionSignatureDeserialization {
    /**
     * Expects a holder with resultCode and builtObject. The object is returned whatever resultCode
     * says. An IOException or an unknown code gives ECLJniJsonUnableToParse with a null object.
     */
    public static OperationResultHolder<ResponseTransactionSignature> deserialize(String jsonResponseHolder) {
        try {
            ObjectMapper objectMapper = JsonUtility.getObjectMapper();
            JsonNode rootNode = objectMapper.readTree(jsonResponseHolder);

            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(rootNode.path("resultCode").asText());

            ResponseTransactionSignature responseObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(rootNode.path("builtObject")), ResponseTransactionSignature.class);

            return new OperationResultHolder<>(resultCode, responseObject);

        } catch (IOException | IllegalArgumentException e) {
            // propagate as ECLCommerceError - Unable to Parse
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
}
