package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseTerminalProvisioning}.
 */
public class ResponseTerminalProvisioningDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseTerminalProvisioning> deserialize(String hostModuleResponseTerminalProvisioningJson)
	{
		OperationResultHolder<ResponseTerminalProvisioning> result = null;

		// Parse and mapping failures are IOExceptions and map to ECLJniJsonUnableToParse. An
		// absent resultCode, or one matching no Codes constant, makes valueOf throw
		// IllegalArgumentException, and that is caught too.
		try
		{
			// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();

			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(hostModuleResponseTerminalProvisioningJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseTerminalProvisioning Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the
			// ObjectMapper to convert it into a ResponseTerminalProvisioning Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseTerminalProvisioning Object
			final ResponseTerminalProvisioning hostModuleResponseTerminalProvisioning = om.treeToValue(objectToSerialize, ResponseTerminalProvisioning.class);

			// Create a new OperationResultHolder Object containing the Error Code and the ResponseTerminalProvisioning Object
			result = new OperationResultHolder<ResponseTerminalProvisioning>(eclCommerceErrorCode, hostModuleResponseTerminalProvisioning);
		}
		catch (IOException | IllegalArgumentException ioe)
		{
			// Create a new OperationResultHolder Object containing an Error Code <-
			// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseTerminalProvisioning Object
			result = new OperationResultHolder<ResponseTerminalProvisioning>(
					ECLCommerceError.Codes.ECLJniJsonUnableToParse,
					null);			
		}
		// A holder is always set by now. The provisioning object, secret key included, is kept
		// even when the code read is not ECLNone.
		return result;
	}
}
