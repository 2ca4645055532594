package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseEmvKeys}.
 */
public class ResponseEmvKeysDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseEmvKeys> deserialize(String responseEmvKeysJson)
	{
		OperationResultHolder<ResponseEmvKeys> result = null;

		// IOException, which covers Jackson's parse and mapping failures, becomes
		// ECLJniJsonUnableToParse. A resultCode that is absent or names no Codes constant makes
		// valueOf throw IllegalArgumentException, which is caught too.
		try
		{
			// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();

			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(responseEmvKeysJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseEmvKeys Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the
			// ObjectMapper to convert it into a ResponseEmvKeys Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseEmvKeys Object
			final ResponseEmvKeys responseEmvKeys = om.treeToValue(objectToSerialize, ResponseEmvKeys.class);

			// Create a new OperationResultHolder Object containing the Error Code and the ResponseEmvKeys Object
			result = new OperationResultHolder<ResponseEmvKeys>(eclCommerceErrorCode, responseEmvKeys);
		}
		catch (IOException | IllegalArgumentException ioe)
		{
			// Create a new OperationResultHolder Object containing an Error Code <-
			// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseEmvKeys Object
			result = new OperationResultHolder<ResponseEmvKeys>(
					ECLCommerceError.Codes.ECLJniJsonUnableToParse,
					null);			
		}
		// Always a non-null holder here. The keys object is returned alongside whatever code was
		// read, even a code other than ECLNone.
		return result;
	}
}
