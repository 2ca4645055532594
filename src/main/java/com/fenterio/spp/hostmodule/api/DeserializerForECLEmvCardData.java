package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLEmvCardData;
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
 * This is a custom deserializer that converts the given JsonNode into a ECLEmvCardData object. The JsonNode is assumed to
 * have the Simple Class Name as described in {@code JsonUtility#SIMPLE_CLASS_NAME_PROPERTY_NAME}.
 */
public class DeserializerForECLEmvCardData extends JsonDeserializer<ECLEmvCardData> {
    /**
     * Also adds the eligibility-data mixin to internalMapper, so any ECLCardEligibilityLookupData
     * read inside the card data must arrive in its wrapped form. Until this runs, internalMapper
     * has no mixins.
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        objectMapper.addMixIn(ECLEmvCardData.class, ECLEmvCardDataMixin.class);
        DeserializerForECLCardEligibilityLookupData.addMixIns(internalMapper);
        
    }

    /**
     * Kept separate from the caller's mapper, so ECLEmvCardData has no mixin here and treeToValue
     * does not call back into this deserializer.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

   @Override
    public ECLEmvCardData deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
       final ObjectCodec oc = jsonParser.getCodec(); // Get a reference to the ObjectCodec associated with the parser so we can use it for building the final object.

       final JsonNode rawNode = oc.readTree(jsonParser); // Read the current node of the JsonParser into a JsonNode object.

       final JsonNode objectToInstantiateNode = JsonUtility.getObjectToSerialize(rawNode); // Extract the node with the object portion of the JSON.

       final String simpleClassName = JsonUtility.getSimpleClassName(rawNode, "ECLEmvCardData");

       // Only an exact match is accepted; any other name throws.
       if (!simpleClassName.equals("ECLEmvCardData")) {
           throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
       }

        return internalMapper.treeToValue(objectToInstantiateNode, ECLEmvCardData.class);
    }

    @JsonDeserialize(using = DeserializerForECLEmvCardData.class)
    abstract class ECLEmvCardDataMixin {
    }

}
