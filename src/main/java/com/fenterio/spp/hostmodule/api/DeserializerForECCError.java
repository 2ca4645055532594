package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLConvergeError;
import com.fenterio.commerce.ECLStoreAndForwardError;
import com.fenterio.commerce.ECLTransportError;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.List;

/**
 * This is a custom deserializer that converts the given JsonNode into a ECCError. The JsonNode is assumed to
 * have the Simple Class Name as described in {@code JsonUtility#SIMPLE_CLASS_NAME_PROPERTY_NAME}.
 */
public class DeserializerForECCError extends JsonDeserializer<ECCError> {
    /**
     * Call this on the mapper that reads the JSON. deserialize builds the concrete errors with the
     * parser's own codec, so these mixins must already be registered there.
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        objectMapper.addMixIn(ECCError.class, ECCErrorMixin.class);
        objectMapper.addMixIn(ECLCommerceError.class, ECLCommerceErrorMixin.class);
        objectMapper.addMixIn(ECLTransportError.class, ECLTransportErrorMixin.class);
        objectMapper.addMixIn(ECLConvergeError.class, ECLConvergeErrorMixin.class);
        objectMapper.addMixIn(ECLStoreAndForwardError.class, ECLStoreAndForwardErrorMixin.class);
    }

   @Override
    public ECCError deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
        final ObjectCodec oc = jsonParser.getCodec(); // Get a reference to the ObjectCodec associated with the parser so we can use it for building the final object.

        final JsonNode rawNode = oc.readTree(jsonParser); // Read the current node of the JsonParser into a JsonNode object.
        final JsonNode objectToInstantiateNode = JsonUtility.getObjectToSerialize(rawNode); // Extract the node with the object portion of the JSON.

        final String simpleClassName = JsonUtility.getSimpleClassName(rawNode, "ECLCommerceError");

        // Only these four names are accepted. A new ECCError subtype needs a case here and a mixin
        // in addMixIns, or reading it throws JsonMappingException.
        switch (simpleClassName) {
            case "ECLCommerceError":
                return oc.treeToValue(objectToInstantiateNode, ECLCommerceError.class);
            case "ECLTransportError":
                return oc.treeToValue(objectToInstantiateNode, ECLTransportError.class);
            case "ECLConvergeError":
                return oc.treeToValue(objectToInstantiateNode, ECLConvergeError.class);
            case "ECLStoreAndForwardError":
                return oc.treeToValue(objectToInstantiateNode, ECLStoreAndForwardError.class);
            default:
                throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
        }
    }

    @JsonDeserialize(using = DeserializerForECCError.class)
    abstract class ECCErrorMixin {
        /**
         * Each nested error is written through the wrapper serializer, so it is read back through
         * this deserializer using its own class name.
         */
        @JsonSerialize(contentUsing = JsonUtility.JsonSerializationWrapperSerializer.class)
        abstract List<ECCError> getNestedErrors();
    }

    /**
     * None restores default bean deserialization for the concrete type. Without it, the annotation
     * inherited through ECCErrorMixin would send treeToValue straight back into deserialize.
     */
    @JsonDeserialize(using = None.class)
    abstract class ECLCommerceErrorMixin extends ECCErrorMixin{
    }

    @JsonDeserialize(using = None.class)
    abstract class ECLTransportErrorMixin extends ECCErrorMixin{
    }

    @JsonDeserialize(using = None.class)
    abstract class ECLConvergeErrorMixin extends ECCErrorMixin{
    }

    @JsonDeserialize(using = None.class)
    abstract class ECLStoreAndForwardErrorMixin extends ECCErrorMixin{
    }
}
