package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * A utility class to help deserialize a JSON string into a {@link ResponseManualSettlement}.
 */
public class ResponseManualSettlementDeserialization
{
	/** The single method in this class, which given the string produced by JNI,
	 *  generates the exact same object that created the string. */
	public static OperationResultHolder<ResponseManualSettlement> deserialize(String responseManualSettlementJson)
    {
        OperationResultHolder<ResponseManualSettlement> result = null;

        // Parse and mapping failures are IOExceptions and become ECLJniJsonUnableToParse. An
        // absent resultCode, or one matching no Codes constant, makes valueOf throw
        // IllegalArgumentException, which is caught too.
        try
        {
        	// Get a reference to the ObjectMapper Object already created for the JsonUtility Class
			ObjectMapper om = JsonUtility.getObjectMapper();
			
			// Process the JSON String (returned from JNI)
			JsonNode parentNode = om.readTree(responseManualSettlementJson);
			// Convert the JSON String to the ECLCommerceErrorCode enum, retrieved from the parsed JSON String
			ECLCommerceError.Codes eclCommerceErrorCode = ECLCommerceError.Codes.valueOf(parentNode.path("resultCode").asText());

			// Check whether the JSON String that is due to be converted to a ResponseManualSettlement Object,
			// is wrapped, and if so, strip away the wrapping and rename the JSON String so that we can use the ObjectMapper to
			// convert it into a ResponseManualSettlement Object.
			JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(parentNode.path("builtObject"));

			// Convert the (now unwrapped) JSON String to a ResponseManualSettlement Object
            final ResponseManualSettlement responseManualSettlement = om.treeToValue(objectToSerialize, ResponseManualSettlement.class );

            // Create a new OperationResultHolder Object containing the Error Code and the ResponseManualSettlement Object
            result = new OperationResultHolder<ResponseManualSettlement>(eclCommerceErrorCode, responseManualSettlement);
        }
        catch (IOException | IllegalArgumentException ioe)
        {
            // Create a new OperationResultHolder Object containing an Error Code <-
        	// ECLCommerceErrorCode.ECLJniJsonUnableToParse and nullifying the ResponseManualSettlement Object
            result = new OperationResultHolder<ResponseManualSettlement>(
            								ECLCommerceError.Codes.ECLJniJsonUnableToParse, 
            								null);
        }

        // Never null at this point. Unlike build(), the settlement object is kept whatever code
        // was read, so the caller has to check that code before using it.
        return result;
    }
}
