package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseTransaction}.
 */
public class ResponseTransactionDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseTransaction> deserialize(String hostModuleResponseSaleJson)
	{
		OperationResultHolder<ResponseTransaction> result = null;

		// IOException, which covers Jackson's parse and mapping errors, becomes
		// ECLJniJsonUnableToParse. valueOf throws IllegalArgumentException for an absent or
		// unknown resultCode, and that is caught too.
		try
		{
			// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();

			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(hostModuleResponseSaleJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseTransaction Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the
			// ObjectMapper to convert it into a ResponseTransaction Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseTransaction Object
			final ResponseTransaction hostModuleResponseSale = om.treeToValue(objectToSerialize, ResponseTransaction.class);

			// Create a new OperationResultHolder Object containing the Error Code and the ResponseTransaction Object
			result = new OperationResultHolder<ResponseTransaction>(eclCommerceErrorCode, hostModuleResponseSale);
		}
		catch (IOException | IllegalArgumentException ioe)
		{
			// Create a new OperationResultHolder Object containing an Error Code <-
			// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseTransaction Object
			result = new OperationResultHolder<ResponseTransaction>(
					ECLCommerceError.Codes.ECLJniJsonUnableToParse,
					null);			
		}
		// Never null. The transaction object is kept with whatever code was read, including codes
		// other than ECLNone.
		return result;
	}
}
