package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra fields in a gateway failure body are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class UnifiedGatewayFailureObject
{
   @JsonProperty("code")
   private UnifiedGatewayEnumErrorCode code;

   @JsonProperty( "description" )
   private String description;

   /**
    * The JSON key is "field", but the Java name is fieldName.
    */
   @JsonProperty( "field" )
   private String fieldName;

   // Default constructor needed by deserialization
   UnifiedGatewayFailureObject()
   {
   }

   /**
    * Constructor used to populate a failure object.
    *
    * @param code Specific code for this failure.
    * @param description Human-readable description for the failure.
    * @param fieldName If the failure is related to a specific field, include the field name here.
    */
   UnifiedGatewayFailureObject(UnifiedGatewayEnumErrorCode code, String description, String fieldName)
   {
      this.code = code;
      this.description = description;
      this.fieldName = fieldName;
   }

   /**
    * These accessors are package-private, so failure details are read only within this package.
    */
   UnifiedGatewayEnumErrorCode getCode()
   {
      return code;
   }

   String getDescription()
   {
      return description;
   }

   String getFieldName()
   {
      return fieldName;
   }
}
