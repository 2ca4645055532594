/*
 * Turns a wrapped JSON string that holds resultCode and builtObject fields back into an
 * OperationResultHolder for an auto-settlement-time response.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseAutoSettlementTimeDeserialization {
	public static OperationResultHolder<ResponseAutoSettlementTime> deserialize(String jsonWrapped) {
		try {
			ObjectMapper objectMapper = JsonUtility.getObjectMapper();

			JsonNode tree = objectMapper.readTree(jsonWrapped);
			// An absent or unrecognized resultCode throws IllegalArgumentException from valueOf,
			// which is caught below.
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(tree.path("resultCode").asText());
			ResponseAutoSettlementTime builtObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(tree.path("builtObject")), ResponseAutoSettlementTime.class);

			// The decoded code and object are returned together even when the code is not ECLNone,
			// unlike Builder.build, which drops the object on failure.
			return new OperationResultHolder<>(
				eclCommerceErrorCode,
				builtObject
			);

		} catch (IOException | IllegalArgumentException e) {
			// Every caught failure yields ECLJniJsonUnableToParse with a null response.
			return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
		}
	}
}
