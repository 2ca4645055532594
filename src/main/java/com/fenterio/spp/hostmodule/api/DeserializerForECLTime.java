/*
 * Reads an ECLTime or ECLTimeWithTimeZone from a JSON envelope: JsonUtility gives the payload and
 * the class name, and the payload is bound by a private static mapper that carries only the ZoneId
 * mix-ins. A time-zone payload that fails to map yields null rather than an exception, while an
 * unknown class name still throws. addMixIns is the other half: it points both time types at this
 * class on a caller's mapper.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeserializerForECLTime extends JsonDeserializer<ECLTime> {
    
    private static final Logger logger = LoggerFactory.getLogger(DeserializerForECLTime.class);
    
    @Override
    public ECLTime deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException, JacksonException {
        ObjectCodec oc = jp.getCodec();
        JsonNode jNode = oc.readTree(jp);
        JsonNode objectToSerialize = JsonUtility.getObjectToSerialize(jNode);
        // Passes "ECLTime" here, where the tender and transaction deserializers pass an empty
        // string.
        String simpleClassName = JsonUtility.getSimpleClassName(jNode, "ECLTime");
        
        switch(simpleClassName) {
            case "ECLTime":
                return internalMapper.treeToValue(objectToSerialize, ECLTime.class);
            case "ECLTimeWithTimeZone":
                try {
                    return internalMapper.treeToValue(objectToSerialize, ECLTimeWithTimeZone.class);
                } catch (JsonMappingException e) {
                    // If the deserialization of ECLTimeWithTimeZone fails, log a warning and return null
                    logger.warn("Failed to deserialize ECLTimeWithTimeZone, returning null. Exception: {}", e.getMessage());
                    return null;
                }
            default:
                throw new JsonMappingException(jp, "Invalid value for \"simpleClassName\" property: " + simpleClassName);
        }
    }
    
    /**
     * Binding uses this mapper rather than the parser's codec because a mapper prepared by
     * addMixIns would send ECLTime.class straight back into this deserializer without end; this
     * one lacks those mix-ins, so it binds with default bean rules. Static initializers run in
     * source order, so the field exists before the block below adds ZoneId handling to it.
     */
    private static final ObjectMapper internalMapper = new ObjectMapper();

    static {
        // Register the DeserializerForZoneId mix-ins for deserializing ZoneIds in ECLTimeWithTimeZone object
        DeserializerForZoneId.addMixIns(internalMapper);
    }

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ECLTime.class, ECLTimeMixin.class);
        mapper.addMixIn(ECLTimeWithTimeZone.class, ECLTimeWithTimeZoneMixin.class);
    }
    
    @JsonDeserialize(using = DeserializerForECLTime.class)
    abstract static class ECLTimeMixin {}
    
    @JsonDeserialize(using = DeserializerForECLTime.class)
    abstract static class ECLTimeWithTimeZoneMixin extends ECLTimeMixin {}
}
