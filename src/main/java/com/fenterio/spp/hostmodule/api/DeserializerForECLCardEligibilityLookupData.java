package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

/**
 * This is a custom deserializer that converts the given JsonNode into a ECLCardEligibilityLookupData object. The JsonNode is assumed to
 * have the Simple Class Name as described in {@code JsonUtility#SIMPLE_CLASS_NAME_PROPERTY_NAME}.
 */
public class DeserializerForECLCardEligibilityLookupData extends JsonDeserializer<ECLCardEligibilityLookupData> {
    /**
     * Registers the mixin only on the caller's mapper. internalMapper stays without it, so the
     * treeToValue call below uses default bean deserialization instead of re-entering this class.
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        objectMapper.addMixIn(ECLCardEligibilityLookupData.class, ECLCardEligibilityLookupDataMixin.class);
    }

    /**
     * One instance is shared by every call. Settings on the caller's mapper do not reach the
     * object portion read through it.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

   @Override
    public ECLCardEligibilityLookupData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
       final ObjectCodec oc = jsonParser.getCodec(); // Get a reference to the ObjectCodec associated with the parser so we can use it for building the final object.

       final JsonNode rawNode = oc.readTree(jsonParser); // Read the current node of the JsonParser into a JsonNode object.

       final JsonNode objectToInstantiateNode = JsonUtility.getObjectToSerialize(rawNode); // Extract the node with the object portion of the JSON.

       final String simpleClassName = JsonUtility.getSimpleClassName(rawNode, "ECLCardEligibilityLookupData");

       // The name must match exactly. Any other name, including a subtype's, throws.
       if (!simpleClassName.equals("ECLCardEligibilityLookupData")) {
           throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
       }

       return internalMapper.treeToValue(objectToInstantiateNode, ECLCardEligibilityLookupData.class);
    }

    @JsonDeserialize(using = DeserializerForECLCardEligibilityLookupData.class)
    abstract class ECLCardEligibilityLookupDataMixin {
    }
}
