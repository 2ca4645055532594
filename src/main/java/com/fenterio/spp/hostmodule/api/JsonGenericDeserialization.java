/*
 * Turns JSON that carries a simpleClassName into an instance of the class of that name in the
 * com.fenterio.commerce package. deserialize reads the tree with JsonUtility's shared mapper and
 * resolves the class through findOutcomeClass, which caches in a static map. It then converts the
 * objectToSerialize payload, or the whole root node when that mapping fails. Failures end in a
 * null result, logged when an exception was raised, rather than reaching the caller.
 */
package com.fenterio.spp.hostmodule.api;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonGenericDeserialization {

  /******************************************************************************************************************
   * STATIC VARIABLES.
   ******************************************************************************************************************
   */

  private static final Logger logger = LoggerFactory.getLogger( JsonGenericDeserialization.class );
  /**
   * Caches resolved classes by simple name, so Class.forName runs only once for each name that
   * loads.
   */
  private static Map<String, Class<?>> deserializationSimpleNameToClassMap = new HashMap<>();

  /******************************************************************************************************************
   * PRIVATE STATIC METHODS.
   ******************************************************************************************************************
   */

  private static Class<?> findOutcomeClass(
      String className
  ) {
    // Only classes in the com.fenterio.commerce package are resolved; a failed lookup is not cached,
    // returns null and is retried on the next call.
    Class<?> outcomeClass = deserializationSimpleNameToClassMap.get( className );

    if( outcomeClass == null ) {

      try {
        // Example: a simpleClassName of X resolves to the class com.fenterio.commerce.X.
        String qualifiedClassName = "com.fenterio.commerce." + className;

        outcomeClass = Class.forName( qualifiedClassName );
        deserializationSimpleNameToClassMap.put( className, outcomeClass );
      }
      catch( Exception exception ) {
      }
    }

    return( outcomeClass );
  }

  /******************************************************************************************************************
   * PUBLIC STATIC METHODS.
   ******************************************************************************************************************
   */

  public static <T> T deserialize(
      Class<T> concreteClassToCreate,
      String jsonToDeserialize
  ) {
    T rvDeserializedObject = null;

    try {
      Class<?> outcomeClass;
      ObjectMapper objectMapper = JsonUtility.getObjectMapper();
      JsonNode rootNode = objectMapper.readTree( jsonToDeserialize );
      String className;

      // A missing simpleClassName yields null, so the method returns null without logging
      // anything.
      className = JsonUtility.getSimpleClassName( rootNode, null );

      if( className != null ) {
        outcomeClass = findOutcomeClass( className );

        if( outcomeClass != null ) {

          // The payload is the objectToSerialize node when present, else the root itself. A
          // JsonMappingException falls back to mapping the whole root, and an exception raised
          // there is caught and logged below.
          try {

            // Try to deserialize an object.
            rvDeserializedObject = ( T ) objectMapper.treeToValue( JsonUtility.getObjectToSerialize( rootNode ), outcomeClass );
          }
          catch( JsonMappingException jsonMappingException ) {

            // Try to deserialize a primitive (IE, a String) object.
            rvDeserializedObject = ( T ) objectMapper.treeToValue( rootNode, outcomeClass );
          }
        }
      }
    }
    catch( Exception exception ) {
      logger.error( "Error deserializing object: ", exception );
    }

    // Null when the class name is missing, the class cannot be loaded, or mapping fails.
    return( rvDeserializedObject );
  }
}
