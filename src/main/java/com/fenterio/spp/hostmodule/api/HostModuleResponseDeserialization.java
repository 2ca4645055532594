package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns the native layer's result JSON, with resultCode and builtObject fields, into a result
 * holder.
 */
public class HostModuleResponseDeserialization {

  /******************************************************************************************************************
   * PUBLIC STATIC METHODS.
   ******************************************************************************************************************
   */

  /**
   * Factory method that deserializes a host module response.
   *
   * @param jsonFromNative JSON received from the native layer, should describe this type of object.
   * @return An operation result holder.
   */
  public static OperationResultHolder<HostModuleResponse> deserialize(
      String jsonFromNative
  ) {
    OperationResultHolder<HostModuleResponse> returnValue;

    ECLCommerceError.Codes resultCode;
    ResponseTransaction builtObject;

    try {
      ObjectMapper objectMapper = new ObjectMapper();
      // A fresh default ObjectMapper, not the shared JsonUtility one, so its mix-ins and lenient
      // unknown-property setting do not apply here.
      JsonNode rootNode = objectMapper.readTree( jsonFromNative );

      // Get attributes from the node.
      resultCode = ECLCommerceError.Codes.valueOf( rootNode.path( "resultCode" ).asText() );
      builtObject = objectMapper.treeToValue(rootNode.path( "builtObject" ), ResponseTransaction.class );

      returnValue = new OperationResultHolder<HostModuleResponse>( resultCode, builtObject );
    }
    catch( IOException | IllegalArgumentException ioException ) {
      // Any read or mapping failure gives ECLJniJsonUnableToParse with no object.
      returnValue = new OperationResultHolder<HostModuleResponse>( ECLCommerceError.Codes.ECLJniJsonUnableToParse, null );
    }

    return( returnValue );
  }
}
