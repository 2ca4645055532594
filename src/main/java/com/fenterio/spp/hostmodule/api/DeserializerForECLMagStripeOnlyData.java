package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLMagStripeOnlyData;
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
 * This is a custom deserializer that converts the given JsonNode into a ECLMagStripeOnlyData object. The JsonNode is assumed to
 * have the Simple Class Name as described in {@code JsonUtility#SIMPLE_CLASS_NAME_PROPERTY_NAME}.
 */
public class DeserializerForECLMagStripeOnlyData extends JsonDeserializer<ECLMagStripeOnlyData> {
    /**
     * Also gives internalMapper the eligibility-data mixin, so any ECLCardEligibilityLookupData
     * read inside this object must be in wrapped form. Before this call, internalMapper has no
     * mixins at all.
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        objectMapper.addMixIn(ECLMagStripeOnlyData.class, ECLMagStripeOnlyDataMixin.class);
        DeserializerForECLCardEligibilityLookupData.addMixIns(internalMapper);
        
    }

    /**
     * Holds no mixin for ECLMagStripeOnlyData, so the object portion is read with default bean
     * deserialization rather than through this class again.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

   @Override
    public ECLMagStripeOnlyData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
       final ObjectCodec oc = jsonParser.getCodec(); // Get a reference to the ObjectCodec associated with the parser so we can use it for building the final object.

       final JsonNode rawNode = oc.readTree(jsonParser); // Read the current node of the JsonParser into a JsonNode object.

       final JsonNode objectToInstantiateNode = JsonUtility.getObjectToSerialize(rawNode); // Extract the node with the object portion of the JSON.

       final String simpleClassName = JsonUtility.getSimpleClassName(rawNode, "ECLMagStripeOnlyData");

       // Only the exact name is accepted, and anything else throws.
       if (!simpleClassName.equals("ECLMagStripeOnlyData")) {
           throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
       }

        return internalMapper.treeToValue(objectToInstantiateNode, ECLMagStripeOnlyData.class);
    }

    @JsonDeserialize(using = DeserializerForECLMagStripeOnlyData.class)
    abstract class ECLMagStripeOnlyDataMixin {
    }
}
