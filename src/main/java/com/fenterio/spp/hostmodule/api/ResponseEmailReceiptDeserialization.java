package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseEmailReceipt}.
 */
public class ResponseEmailReceiptDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseEmailReceipt> deserialize(String hostModuleResponseEmailReceiptJson)
	{
		// Never returned as null: every path that reaches the return assigns a holder in either
		// the try or the catch.
		OperationResultHolder<ResponseEmailReceipt> result = null;

		// IOException is turned into ECLJniJsonUnableToParse, and Jackson's parse and mapping
		// failures are IOExceptions. An absent resultCode, or one that names no Codes constant,
		// makes valueOf throw IllegalArgumentException, which is turned into the same code.
		try
		{
			// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();

			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(hostModuleResponseEmailReceiptJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseEmailReceipt Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the
			// ObjectMapper to convert it into a ResponseEmailReceipt Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseEmailReceipt Object
			final ResponseEmailReceipt hostModuleResponseEmailReceipt = om.treeToValue(objectToSerialize, ResponseEmailReceipt.class);

			// Create a new OperationResultHolder Object containing the Error Code and the ResponseEmailReceipt Object
			result = new OperationResultHolder<>(eclCommerceErrorCode, hostModuleResponseEmailReceipt);
		}
		catch (IOException | IllegalArgumentException ioe)
		{
			// Create a new OperationResultHolder Object containing an Error Code <-
			// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseEmailReceipt Object
			result = new OperationResultHolder<>(
					ECLCommerceError.Codes.ECLJniJsonUnableToParse,
					null);			
		}
		// The parsed object is kept even when resultCode is not ECLNone; unlike build(), nothing
		// here drops it on an error code.
		return result;
	}
}
