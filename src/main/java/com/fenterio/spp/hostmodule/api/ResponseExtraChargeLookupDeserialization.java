package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseExtraChargeLookup}.
 */
public class ResponseExtraChargeLookupDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseExtraChargeLookup> deserialize(String hostModuleResponseExtraChargeLookupJson)
	{
		OperationResultHolder<ResponseExtraChargeLookup> result = null;
	
		// IOException covers Jackson's parse and mapping errors and maps to
		// ECLJniJsonUnableToParse. valueOf on an absent resultCode, or on a name with no matching
		// Codes constant, throws IllegalArgumentException instead, and that is caught too.
		try
		{
			// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();

			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(hostModuleResponseExtraChargeLookupJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseExtraChargeLookup Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the
			// ObjectMapper to convert it into a ResponseExtraChargeLookup Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseExtraChargeLookup Object
			final ResponseExtraChargeLookup hostModuleResponseExtraChargeLookup = om.treeToValue(objectToSerialize, ResponseExtraChargeLookup.class);

			// Create a new OperationResultHolder Object containing the Error Code and the ResponseExtraChargeLookup Object
			result = new OperationResultHolder<ResponseExtraChargeLookup>(eclCommerceErrorCode, hostModuleResponseExtraChargeLookup);
		}
		catch (IOException | IllegalArgumentException ioe)
		{
			// Create a new OperationResultHolder Object containing an Error Code <-
			// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseExtraChargeLookup Object
			result = new OperationResultHolder<ResponseExtraChargeLookup>(
					ECLCommerceError.Codes.ECLJniJsonUnableToParse,
					null);			
		}
		// A holder is always assigned before this point. The outcome read from JSON is kept
		// regardless of the code, so callers must check the code themselves.
		return result;
	}
}
