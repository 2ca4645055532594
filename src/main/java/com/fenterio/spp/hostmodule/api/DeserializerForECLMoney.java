/*
 * Decodes ECLMoney and its subclass ECLMoneySupportingNegativeMoney from JSON that wraps the
 * object with a simple class name tag. addMixIns routes both types on a caller's mapper to this
 * deserializer. The deserializer reads the tag, picks the concrete class, and builds it with an
 * internal mapper.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLMoneySupportingNegativeMoney;
import com.fenterio.commerce.datatype.ECLMoney;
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

public class DeserializerForECLMoney extends JsonDeserializer<ECLMoney> {
    /**
     * Adds mixins only to the caller's mapper and leaves the internal mapper untouched.
     */
    public static void addMixIns(ObjectMapper objectMapper) {
        objectMapper.addMixIn(ECLMoney.class, ECLMoneyMixin.class);
        objectMapper.addMixIn(ECLMoneySupportingNegativeMoney.class, ECLMoneySupportingNegativeMoneyMixin.class);
    }

    /**
     * Kept apart from the mapper the mixins go on. Without them it decodes both money classes with
     * default bean rules, so treeToValue never recurses into this deserializer.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

   @Override
    public ECLMoney deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
       final ObjectCodec oc = jsonParser.getCodec(); // Get a reference to the ObjectCodec associated with the parser so we can use it for building the final object.

       final JsonNode rawNode = oc.readTree(jsonParser); // Read the current node of the JsonParser into a JsonNode object.

       final JsonNode objectToInstantiateNode = JsonUtility.getObjectToSerialize(rawNode); // Extract the node with the object portion of the JSON.

       final String simpleClassName = JsonUtility.getSimpleClassName(rawNode, "ECLMoney");

       // The tag picks the concrete class. A tag of ECLMoneySupportingNegativeMoney yields that
       // subclass, returned through the ECLMoney type, and any tag other than the two listed
       // throws JsonMappingException.
       switch (simpleClassName) {
            case "ECLMoney":
                return internalMapper.treeToValue(objectToInstantiateNode, ECLMoney.class);
            case "ECLMoneySupportingNegativeMoney":
                return internalMapper.treeToValue(objectToInstantiateNode, ECLMoneySupportingNegativeMoney.class);
            default:
                throw new JsonMappingException(jsonParser, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
        }
    }

    @JsonDeserialize(using = DeserializerForECLMoney.class)
    abstract class ECLMoneyMixin {
    }


    /**
     * The subclass carries its own mixin, so fields declared with the subclass type also pass
     * through the tag check.
     */
    @JsonDeserialize(using = DeserializerForECLMoney.class)
    abstract class ECLMoneySupportingNegativeMoneyMixin extends ECLMoneyMixin{
    }

}
