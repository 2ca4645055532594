/*
 * Turns JSON text into an OperationResultHolder for ECLTransactionSearchResult. Both public
 * methods parse the text with JsonUtility's shared mapper and pass one node to the private
 * deserialize, which binds it and pairs the result with ECLNone. Failures caught as exceptions
 * become ECLJniJsonUnableToParse with a null value. deserialize(String) takes the top-level
 * objectToSerialize field, while deserializeOperationResult first honours a resultCode and only
 * then unwraps builtObject.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ECLTransactionSearchResultDeserialization {
    
    /**
     * Catching IOException also covers JsonProcessingException, which Jackson's binding errors
     * extend.
     */
    private static OperationResultHolder<ECLTransactionSearchResult> deserialize(ObjectMapper objectMapper, JsonNode objectToSerialize) {
        try {
            ECLTransactionSearchResult trxSearchResult = objectMapper.treeToValue(objectToSerialize, ECLTransactionSearchResult.class);
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLNone, trxSearchResult);
        } catch (IOException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }    
    
    public static OperationResultHolder<ECLTransactionSearchResult> deserialize(String jsonString) {
        try {
            ObjectMapper mapper = JsonUtility.getObjectMapper();

            JsonNode root = mapper.readTree(jsonString);
            // path() never returns null; an absent field yields a MissingNode, which is still
            // handed on to binding.
            JsonNode objectToSerialize = root.path("objectToSerialize");

            return deserialize(mapper, objectToSerialize);

        } catch (IOException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }            
    }
        
    public static OperationResultHolder<ECLTransactionSearchResult> deserializeOperationResult(String jsonString) {
        try {
        
            ObjectMapper mapper = JsonUtility.getObjectMapper();
            JsonNode jNode = mapper.readTree(jsonString);

            // valueOf throws IllegalArgumentException for an unknown or absent code, which the
            // catch below also turns into ECLJniJsonUnableToParse.
            ECLCommerceError.Codes resultCode = ECLCommerceError.Codes.valueOf(jNode.path("resultCode").asText());
            if (resultCode != ECLCommerceError.Codes.ECLNone) {
                // For example, resultCode "ECLJniJsonUnableToParse" comes back as that code with a
                // null value, and builtObject is never read.
                return new OperationResultHolder<>(resultCode, null);
            }
            
            JsonNode builtObject = JsonUtility.getObjectToSerialize(jNode.path("builtObject"));
            
            return deserialize(mapper, builtObject);

        } catch (IOException | IllegalArgumentException e) {
            return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
        }
    }
    
}
