/*
 * Maps a JSON envelope onto one of six concrete transaction classes behind
 * ECLTransactionInterface, chosen by the class name JsonUtility reads from the tree. The payload
 * node is bound through the parser's codec, so the calling mapper's mix-ins and settings apply to
 * the concrete class. Any name outside the switch is reported as a JsonMappingException.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.CurrencyTransaction;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.LinkedRefundTransaction;
import com.fenterio.commerce.PreAuthCompletionTransaction;
import com.fenterio.commerce.StandaloneRefundTransaction;
import com.fenterio.commerce.TipAdjustTransaction;
import com.fenterio.commerce.VoidTransaction;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class DeserializerForECLTransactionInterface extends JsonDeserializer<ECLTransactionInterface> {
    
    @Override
    public ECLTransactionInterface deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException, JacksonException {
            
        ObjectCodec oc = jp.getCodec();
        // readTree consumes the whole value from the parser, so both the payload and the class
        // name come from this one node.
        JsonNode jNode = oc.readTree(jp);
        JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(jNode);
        String simpleClassName = JsonUtility.getSimpleClassName(jNode, "");
        
        switch(simpleClassName) {
            case "CurrencyTransaction":
                return oc.treeToValue(objectToSerialize, CurrencyTransaction.class);
            case "TipAdjustTransaction":
                return oc.treeToValue(objectToSerialize, TipAdjustTransaction.class);
            case "VoidTransaction":
                return oc.treeToValue(objectToSerialize, VoidTransaction.class);
            case "PreAuthCompletionTransaction":
                return oc.treeToValue(objectToSerialize, PreAuthCompletionTransaction.class);
            case "StandaloneRefundTransaction":
                return oc.treeToValue(objectToSerialize, StandaloneRefundTransaction.class);
            case "LinkedRefundTransaction":
                return oc.treeToValue(objectToSerialize, LinkedRefundTransaction.class);
        }

        // For example, "RefundTransaction" matches no case and ends here, as does a listed name
        // written in a different letter case.
        throw new JsonMappingException(jp, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
 
    }
}
