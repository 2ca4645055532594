/*
 * Makes java.time.ZoneId travel as a bare JSON string in both directions: the deserializer passes
 * the token text to ZoneId.of, the nested serializer writes getId(), and addMixIns attaches both
 * to ZoneId on a given mapper through ZoneIdMixin.
 */
package com.fenterio.spp.hostmodule.api;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.time.ZoneId;

public class DeserializerForZoneId extends JsonDeserializer<ZoneId> {

    public static void addMixIns(ObjectMapper mapper) {
        mapper.addMixIn(ZoneId.class, ZoneIdMixin.class);
    }
        
    @Override
    public ZoneId deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException, JacksonException {        
        // ZoneId.of throws a DateTimeException for a malformed or unknown id such as "Not/AZone".
        // For a non-scalar token, getValueAsString returns null, and ZoneId.of(null) throws
        // NullPointerException.
        return ZoneId.of(jp.getValueAsString());
    }
    
    @JsonDeserialize(using = DeserializerForZoneId.class)
    @JsonSerialize(using = SerializerForZoneId.class)
    abstract class ZoneIdMixin {}
    
    public static class SerializerForZoneId extends JsonSerializer<ZoneId> {
        @Override
        public void serialize(ZoneId value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(value.getId());
        }
    }
}
