/*
 * Converts a wrapped JSON string with resultCode and builtObject fields into an
 * OperationResultHolder for a card-eligibility response.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseCardEligibilityLookupDeserialization {
	public static OperationResultHolder<ResponseCardEligibilityLookup> deserialize(String jsonWrapped) {
		try {
			ObjectMapper objectMapper = JsonUtility.getObjectMapper();

			JsonNode tree = objectMapper.readTree(jsonWrapped);
			// A resultCode that is absent or not an enum name throws IllegalArgumentException from
			// valueOf, which is caught below.
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(tree.path("resultCode").asText());
			// This mapping runs only after the code has parsed, so an unknown code skips it and
			// the catch returns no object.
			ResponseCardEligibilityLookup builtObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(tree.path("builtObject")), ResponseCardEligibilityLookup.class);

			// A valid code other than ECLNone still comes back with the mapped response.
			return new OperationResultHolder<>(
				eclCommerceErrorCode,
				builtObject
			);

		} catch (IOException | IllegalArgumentException e) {
			return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
		}
	}
}
