/*
 * Decodes ECLExtraChargeLookupOutcome from JSON that wraps the object with a simple class name
 * tag. The tag is read and checked, the object portion is extracted, and a separate internal
 * mapper builds the value. addMixIns attaches this deserializer to a caller's mapper and gives the
 * internal mapper the error and money deserializers for nested fields.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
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

public class DeserializerForECLExtraChargeLookupOutcome extends JsonDeserializer<ECLExtraChargeLookupOutcome> {
    /**
     * The internal mapper is configured only when this method runs, so nested errors and money use
     * their own deserializers only after addMixIns has been called at least once.
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        objectMapper.addMixIn(ECLExtraChargeLookupOutcome.class, ECLExtraChargeLookupOutcomeMixin.class);
        DeserializerForECCError.addMixIns(internalMapper);
        DeserializerForECLMoney.addMixIns(internalMapper);
    }

    /**
     * Holds no mixin for ECLExtraChargeLookupOutcome itself, so treeToValue on it uses plain bean
     * decoding and does not re-enter this deserializer.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

   @Override
    public ECLExtraChargeLookupOutcome deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
       final ObjectCodec oc = jsonParser.getCodec(); // Get a reference to the ObjectCodec associated with the parser so we can use it for building the final object.

       final JsonNode rawNode = oc.readTree(jsonParser); // Read the current node of the JsonParser into a JsonNode object.

       final JsonNode objectToInstantiateNode = JsonUtility.getObjectToSerialize(rawNode); // Extract the node with the object portion of the JSON.

       final String simpleClassName = JsonUtility.getSimpleClassName(rawNode, "ECLExtraChargeLookupOutcome");

       // All three accepted tags decode to the base class. A tag of
       // ECLExtraChargeLookupOutcomePercentage still yields a plain ECLExtraChargeLookupOutcome,
       // and any other tag throws JsonMappingException at the parser's location.
       switch (simpleClassName) {
            case "ECLExtraChargeLookupOutcome":
            case "ECLExtraChargeLookupOutcomePercentage":
            case "ECLExtraChargeLookupOutcomeFlatAmount":
                return internalMapper.treeToValue(objectToInstantiateNode, ECLExtraChargeLookupOutcome.class);
            default:
                throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
        }
    }

    /**
     * Routes every ECLExtraChargeLookupOutcome read by a mapper passed to addMixIns through this
     * deserializer.
     */
    @JsonDeserialize(using = DeserializerForECLExtraChargeLookupOutcome.class)
    abstract class ECLExtraChargeLookupOutcomeMixin {
    }
}
