/*
 * Rebuilds a batch-list response and its result code from a wrapped JSON string with resultCode
 * and builtObject fields.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseBatchListDeserialization {
	public static OperationResultHolder<ResponseBatchList> deserialize(String jsonWrapped) {
		try {
			ObjectMapper objectMapper = JsonUtility.getObjectMapper();

			JsonNode tree = objectMapper.readTree(jsonWrapped);
			// A missing or unknown code name makes valueOf throw IllegalArgumentException, which
			// is caught too.
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(tree.path("resultCode").asText());
			// The object is mapped whatever code was decoded, and both are returned together, so a
			// caller must check the code before relying on the response.
			ResponseBatchList builtObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(tree.path("builtObject")), ResponseBatchList.class);

			return new OperationResultHolder<>(
				eclCommerceErrorCode,
				builtObject
			);

		} catch (IOException | IllegalArgumentException e) {
			// Parse failures, mapping failures and unknown codes all end here, with a null
			// response.
			return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
		}
	}
}
