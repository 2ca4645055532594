package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseSubAccounts}.
 */
public class ResponseSubAccountsDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseSubAccounts> deserialize(String hostModuleResponseSubAccountsJson)
	{
		OperationResultHolder<ResponseSubAccounts> result = null;

		// IOException, which includes Jackson's parse and mapping failures, becomes
		// ECLJniJsonUnableToParse. valueOf throws IllegalArgumentException for an absent
		// resultCode or an unknown name, and that is caught too.
		try
		{
			// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();

			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(hostModuleResponseSubAccountsJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseSubAccounts Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the
			// ObjectMapper to convert it into a ResponseSubAccounts Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseSubAccounts Object
			final ResponseSubAccounts hostModuleResponseSubAccounts = om.treeToValue(objectToSerialize, ResponseSubAccounts.class);

			// Create a new OperationResultHolder Object containing the Error Code and the ResponseSubAccounts Object
			result = new OperationResultHolder<ResponseSubAccounts>(eclCommerceErrorCode, hostModuleResponseSubAccounts);
		}
		catch (IOException | IllegalArgumentException ioe)
		{
			// Create a new OperationResultHolder Object containing an Error Code <-
			// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseSubAccounts Object
			result = new OperationResultHolder<ResponseSubAccounts>(
					ECLCommerceError.Codes.ECLJniJsonUnableToParse,
					null);			
		}
		// Always a non-null holder. The sub-account object is returned with the code as read, even
		// when that code is not ECLNone.
		return result;
	}
}
