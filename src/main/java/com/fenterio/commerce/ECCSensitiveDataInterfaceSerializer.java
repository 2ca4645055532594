package com.fenterio.commerce;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * <p>
 * Implements the Jackson serialization API capable of serializing a {@link ECCSensitiveDataInterface}
 * instance as its decrypted data.
 */
public class ECCSensitiveDataInterfaceSerializer extends JsonSerializer<ECCSensitiveDataInterface> {
    /**
     * <p>
     * Serialize a {@link ECCSensitiveDataInterface} instance into the JSON node.
     *
     * @param value Instance of {@link ECCSensitiveDataInterface} to serialize.
     * @param generator Serialization framework's JSON structural access point.
     * @param provider Serialization framework context reference object.
     * @throws IOException Serialization error encountered.
     */
    @Override
    public void serialize(ECCSensitiveDataInterface value, JsonGenerator generator,
                          SerializerProvider provider) throws IOException {

      // This writes the decrypted plain text into the JSON, not the cipher text. When getData
      // returns null (empty, or no security library), a JSON null is written.
      generator.writeObject(value.getData());
    }
}
