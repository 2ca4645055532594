/*
 * Holds one shared, statically configured Jackson ObjectMapper and the helpers that move objects
 * between Java and the JSON exchanged with the native layer. Outgoing objects are wrapped with
 * their fully qualified and simple class names, either whole by toJsonWrapped or field by field
 * through JsonSerializationWrapperSerializer. Incoming trees are unpacked with the getters for the
 * same three keys. getEclCommerceErrorCode turns the native layer's textual result into an
 * ECLCommerceError.Codes value without throwing.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class JsonUtility {

  /******************************************************************************************************************
   * STATIC VARIABLES.
   ******************************************************************************************************************
   */

  private static ObjectMapper objectMapper;

  /******************************************************************************************************************
   * STATIC INITIALIZER.
   ******************************************************************************************************************
   */

  static {
    objectMapper = new ObjectMapper();

    // Null properties are left out of the output, so a request built without, for example, a
    // search criteria or new time simply omits that key.
    objectMapper.setSerializationInclusion( JsonInclude.Include.NON_NULL );
    // Unknown keys are ignored rather than failing. An example is the wrapper's class-name keys,
    // which are present when JsonGenericDeserialization falls back to mapping the whole root node.
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
    objectMapper.setDateFormat( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) );
    // Pins the configured date format to UTC, so written and parsed dates do not depend on the
    // host's default time zone.
    objectMapper.getDateFormat().setTimeZone( TimeZone.getTimeZone( "UTC" ) );

    // Add mix-ins for Jackson annotations.
    DeserializerForECLTransactionOutcome.addMixIns( objectMapper );
    DeserializerForECCError.addMixIns( objectMapper );
    DeserializerForECLMoney.addMixIns( objectMapper );
    DeserializerForECLEmvCardData.addMixIns( objectMapper );
    DeserializerForECLMagStripeCardData.addMixIns( objectMapper );
    DeserializerForECLMagStripeOnlyData.addMixIns( objectMapper );
    DeserializerForECLExtraChargeLookupOutcome.addMixIns( objectMapper );
    DeserializerForECLCardEligibilityLookupData.addMixIns( objectMapper );
    DeserializerForZoneId.addMixIns( objectMapper );
    DeserializerForECLTime.addMixIns( objectMapper );
  }

  /******************************************************************************************************************
   * STATIC METHODS.
   ******************************************************************************************************************
   */

  static public ECLCommerceError.Codes getEclCommerceErrorCode(
      String jsonValue
  ) {
    ECLCommerceError.Codes errorCode;

    try {
      // Example: "ECLNone" gives ECLNone, while text naming no constant, such as "unknown", gives
      // ECLJniJsonEnumInvalid.
      errorCode = ECLCommerceError.Codes.valueOf( jsonValue );
    }
    catch( IllegalArgumentException illegalArgumentException ) {
      errorCode = ECLCommerceError.Codes.ECLJniJsonEnumInvalid;
    }

    return( errorCode );
  }

  static public String getFullyQualifiedClassName(
      JsonNode rootNode,
      String defaultValue
  ) {
    return(
        ( rootNode.has( "fullyQualifiedClassName" ) == true
            ? rootNode.get( "fullyQualifiedClassName" ).asText()
            : defaultValue
        )
    );
  }

  /**
   * JsonGenericDeserialization passes a null default, so a missing simpleClassName stops its
   * deserialization.
   */
  static public String getSimpleClassName(
      JsonNode rootNode,
      String defaultValue
  ) {
    return(
        ( rootNode.has( "simpleClassName" ) == true
            ? rootNode.get( "simpleClassName" ).asText()
            : defaultValue
        )
    );
  }

  static public JsonNode getObjectToSerialize(
      JsonNode rootNode
  ) {
    // Falling back to the root node lets the same caller map both wrapped and bare JSON.
    return(
        ( rootNode.has( "objectToSerialize" ) == true
            ? rootNode.get( "objectToSerialize" )
            : rootNode
        )
    );
  }

  /**
   * Every helper here and JsonGenericDeserialization share this one instance, so any change to its
   * configuration affects all of them.
   */
  static public ObjectMapper getObjectMapper() {
    return( objectMapper );
  }

  static public String toJson(
      Object objectToSerialize
  ) {
    String serializedString;
    ObjectMapper objectMapper = JsonUtility.getObjectMapper();

    try {
      serializedString = objectMapper.writeValueAsString( objectToSerialize );
    }
    catch( IOException ioException ) {
      // A serialization failure returns this fixed error text instead of throwing.
      serializedString = "{\"OperationResultCode\" : \"ECLJniJsonUnableToSerialize\"";
    }

    return( serializedString );
  }

  static public String toJsonWrapped(
      Object objectToSerialize
  ) {
    String serializedString = null;

    // Null input yields null rather than a wrapper, because the wrapper constructor calls getClass
    // on its argument.
    if( objectToSerialize != null ) {
      // Example: a RequestBatchList is written as an object with fullyQualifiedClassName
      // "com.fenterio.spp.hostmodule.api.RequestBatchList", simpleClassName "RequestBatchList",
      // and its own properties under objectToSerialize.
      serializedString = JsonUtility.toJson( new JsonSerializationWrapperClass<Object>( objectToSerialize ) );
    }

    return( serializedString );
  }

  /******************************************************************************************************************
   * NESTED CLASS: JsonSerializationWrapperClass.
   ******************************************************************************************************************
   */

  static private class JsonSerializationWrapperClass<T> {

    /******************************************************************************************************************
     * INSTANCE VARIABLES.
     ******************************************************************************************************************
     */

    public String fullyQualifiedClassName;
    public String simpleClassName;
    public T objectToSerialize;

    /******************************************************************************************************************
     * CONSTRUCTOR.
     ******************************************************************************************************************
     */

    protected JsonSerializationWrapperClass() {
    }

    /**
     * Records the runtime class rather than the declared type, so a value held through an
     * interface still carries its concrete class names. The argument must be non-null.
     */
    public JsonSerializationWrapperClass(
        T objectToSerialize
    ) {
      this.fullyQualifiedClassName = objectToSerialize.getClass().getName();
      this.simpleClassName = objectToSerialize.getClass().getSimpleName();
      this.objectToSerialize = objectToSerialize;
    }
  }

  /******************************************************************************************************************
   * NESTED CLASS: JsonSerializationWrapperSerializer.
   ******************************************************************************************************************
   */

  public static class JsonSerializationWrapperSerializer<T> extends JsonSerializer<T> {
    @Override
    public void serialize(
        T objectToSerialize,
        JsonGenerator gen,
        SerializerProvider serializers
    ) throws IOException {
      gen.writeObject( new JsonSerializationWrapperClass<T>( objectToSerialize ) );
    }
  }
}
