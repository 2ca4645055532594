/*
 * Picks the concrete tender class for a JSON value: the whole value is read into a tree,
 * JsonUtility supplies both the payload node and the class name from that tree, and the payload is
 * bound as CardTender or CashTender through the parser's own codec, so the calling mapper's
 * settings apply. Any other class name ends in a JsonMappingException.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.CardTender;
import com.fenterio.commerce.CashTender;
import com.fenterio.commerce.ECLTenderInterface;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class DeserializerForECLTenderInterface extends JsonDeserializer<ECLTenderInterface> {
    
    @Override
    public ECLTenderInterface deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException, JacksonException {
            
        ObjectCodec oc = jp.getCodec();
        JsonNode jNode = oc.readTree(jp);
        JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(jNode);
        String simpleClassName = JsonUtility.getSimpleClassName(jNode, "");
        
        switch(simpleClassName) {
            case "CardTender":
                return oc.treeToValue(objectToSerialize, CardTender.class);
            case "CashTender":
                return oc.treeToValue(objectToSerialize, CashTender.class);
        }
        
        // Reached only when no case returned; the match is exact and case-sensitive, so for
        // example "cardtender" lands here.
        throw new JsonMappingException(jp, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
}
