/*
 * Rebuilds transaction outcomes from JSON in two parts that are meant to work together. addMixIns
 * tells a mapper to create each of the six outcome classes through its nested Builder and to match
 * builder methods named exactly like the properties. deserialize then reads the envelope, takes
 * the class name from JsonUtility and binds the payload through the parser's codec. As a result,
 * the concrete class is built by its Builder only if that codec's mapper received addMixIns
 * beforehand. An unknown class name throws JsonMappingException.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLEmvCardTransactionOutcome;
import com.fenterio.commerce.ECLManualSettlementOutcome;
import com.fenterio.commerce.ECLOctFundingTransactionOutcome;
import com.fenterio.commerce.ECLSettleTransactionOutcome;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.io.IOException;

public class DeserializerForECLTransactionOutcome extends JsonDeserializer<ECLTransactionOutcome> {
       
    /**
     * Each outcome class needs two entries: one on the class that names its builder, and one on
     * the Builder so Jackson accepts its unprefixed methods. Without the second, Jackson looks for
     * with-prefixed methods instead.
     */
    public static void addMixIns(ObjectMapper mapper){
        mapper.addMixIn(ECLTransactionOutcome.class, ECLTransactionOutcomeMixin.class);
        mapper.addMixIn(ECLCardTransactionOutcome.class, ECLCardTransactionOutcomeMixin.class);
        mapper.addMixIn(ECLEmvCardTransactionOutcome.class, ECLEmvCardTransactionOutcomeMixin.class);
        mapper.addMixIn(ECLSettleTransactionOutcome.class, ECLSettleTransactionOutcomeMixin.class);
        mapper.addMixIn(ECLOctFundingTransactionOutcome.class, ECLOctFundingTransactionOutcomeMixin.class);
        mapper.addMixIn(ECLManualSettlementOutcome.class, ECLManualSettlementOutcomeMixin.class);
        mapper.addMixIn(ECLTransactionOutcome.Builder.class, BuilderMixin.class);
        mapper.addMixIn(ECLCardTransactionOutcome.Builder.class, BuilderMixin.class);
        mapper.addMixIn(ECLEmvCardTransactionOutcome.Builder.class, BuilderMixin.class);
        mapper.addMixIn(ECLSettleTransactionOutcome.Builder.class, BuilderMixin.class);
        mapper.addMixIn(ECLOctFundingTransactionOutcome.Builder.class, BuilderMixin.class);
        mapper.addMixIn(ECLManualSettlementOutcome.Builder.class, BuilderMixin.class);
    }

    @Override
    public ECLTransactionOutcome deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException, JacksonException {
        ObjectCodec oc = jp.getCodec();
        JsonNode jNode = oc.readTree(jp);
        JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(jNode);
        // Passes "ECLTransactionOutcome" where the tender and transaction deserializers pass an
        // empty string.
        String simpleClassName = JsonUtility.getSimpleClassName(jNode, "ECLTransactionOutcome");

        switch (simpleClassName) {
            case "ECLTransactionOutcome":
                return oc.treeToValue(objectToSerialize, ECLTransactionOutcome.class);
            case "ECLCardTransactionOutcome":
                return oc.treeToValue(objectToSerialize, ECLCardTransactionOutcome.class);
            case "ECLEmvCardTransactionOutcome":
                return oc.treeToValue(objectToSerialize, ECLEmvCardTransactionOutcome.class);
            case "ECLSettleTransactionOutcome":
                return oc.treeToValue(objectToSerialize, ECLSettleTransactionOutcome.class);
            case "ECLOctFundingTransactionOutcome":
                return oc.treeToValue(objectToSerialize, ECLOctFundingTransactionOutcome.class);
            case "ECLManualSettlementOutcome":
                return oc.treeToValue(objectToSerialize, ECLManualSettlementOutcome.class);
        }

        // Also reached by a listed name in a different letter case, for example
        // "ecltransactionoutcome".
        throw new JsonMappingException(jp, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
    }
    
    /**
     * Mix-ins are only read for their annotations and never instantiated, so these can stay
     * abstract inner classes with empty bodies.
     */
    @JsonDeserialize(builder = ECLTransactionOutcome.Builder.class)
    abstract class ECLTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLCardTransactionOutcome.Builder.class)
    abstract class ECLCardTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLEmvCardTransactionOutcome.Builder.class)
    abstract class ECLEmvCardTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLSettleTransactionOutcome.Builder.class)
    abstract class ECLSettleTransactionOutcomeMixin {}

    @JsonDeserialize(builder = ECLOctFundingTransactionOutcome.Builder.class)
    abstract class ECLOctFundingTransactionOutcomeMixin {}
    
    @JsonDeserialize(builder = ECLManualSettlementOutcome.Builder.class)
    abstract class ECLManualSettlementOutcomeMixin {}
    
    /**
     * Jackson's builder method prefix defaults to "with"; the empty prefix maps a property x to a
     * builder method x(...). One mix-in serves all six builders because it carries only this
     * setting, and the build method keeps Jackson's default name, build.
     */
    @JsonPOJOBuilder(withPrefix="")
    abstract class BuilderMixin {}
}
