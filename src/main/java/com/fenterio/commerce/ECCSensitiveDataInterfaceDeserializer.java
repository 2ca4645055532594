package com.fenterio.commerce;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * <p>
 * Implements the Jackson deserialization API capable of deserializing a {@link ECCSensitiveDataInterface}
 * instance, creating a new instance of an unspecified subtype of {@link ECCSensitiveDataInterface}.
 */
public class ECCSensitiveDataInterfaceDeserializer extends JsonDeserializer<ECCSensitiveDataInterface> {
  /**
   * <p>
   * Deserialize a {@link ECCSensitiveDataInterface} instance given a JSON string.
   *
   * @param node parser reading the JSON payload.
   * @param context Serialization framework context object representation.
   * @return New instance of {@link ECCSensitiveData} exposing the interface.
   * @throws IOException Serialization error encountered.
   */
  @Override
  public ECCSensitiveDataInterface deserialize(JsonParser node, DeserializationContext context)
      throws IOException {

    // The JSON value is taken as plain text and encrypted again into a new container. This pairs
    // with the serializer, which writes the decrypted string rather than the cipher text.
    String value = node.readValueAs(String.class);
    return new ECCSensitiveData(value);
  }
}
