package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ResponseAccountInformationDeserialization {
	/**
	 * Parse or mapping failures (IOException, including Jackson's JsonProcessingException) and an
	 * unknown result code become ECLJniJsonUnableToParse.
	 */
	public static OperationResultHolder<ResponseAccountInformation> deserialize(String jsonWrapped) {
		try {
			ObjectMapper objectMapper = JsonUtility.getObjectMapper();

			JsonNode tree = objectMapper.readTree(jsonWrapped);
			// A missing or unknown resultCode name makes valueOf throw IllegalArgumentException,
			// which is caught below.
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(tree.path("resultCode").asText());
			// The object is returned whatever the result code is.
			ResponseAccountInformation builtObject = objectMapper.treeToValue(JsonUtility.getObjectToSerialize(tree.path("builtObject")), ResponseAccountInformation.class);

			return new OperationResultHolder<>(
				eclCommerceErrorCode,
				builtObject
			);

		} catch (IOException | IllegalArgumentException e) {
			return new OperationResultHolder<>(ECLCommerceError.Codes.ECLJniJsonUnableToParse, null);
		}
	}
}
