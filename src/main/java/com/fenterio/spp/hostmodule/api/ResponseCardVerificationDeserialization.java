package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseCardVerificationDeserialization {
	public static OperationResultHolder<ResponseCardVerification> deserialize(String jsonWrapped) {
		// IOException is caught here, which includes Jackson parse and mapping errors.
		try {
			ObjectMapper objectMapper = JsonUtility.getObjectMapper();

			JsonNode tree = objectMapper.readTree(jsonWrapped);
			// A missing or unrecognized resultCode throws IllegalArgumentException, which is
			// caught too.
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(tree.path("resultCode").asText());
			// The outcome field is read back through its own deserializer.
			ResponseCardVerification builtObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(tree.path("builtObject")), ResponseCardVerification.class);

			return new OperationResultHolder<>(
				eclCommerceErrorCode,
				builtObject
			);

		} catch (IOException | IllegalArgumentException e) {
			return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
		}
	}
}
