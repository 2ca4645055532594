/*
 * Supplies Jackson ObjectMapper instances that use fields of any visibility as properties and read
 * unrecognized enum names as null instead of failing, both as one shared default and as fresh
 * copies on demand.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtil
{
    public static ObjectMapper DEFAULT_OBJECT_MAPPER = new ObjectMapper();

    static
    {
        DEFAULT_OBJECT_MAPPER.setVisibility(PropertyAccessor.FIELD , JsonAutoDetect.Visibility.ANY);
        DEFAULT_OBJECT_MAPPER.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    }

    private ObjectMapperUtil()
    {
    }

    /**
     * Each call returns a new mapper with the same two settings, independent of the shared
     * default.
     */
    public static ObjectMapper createObjectMapper()
    {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(PropertyAccessor.FIELD , JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        return objectMapper;
    }

    /**
     * A non-null mapper is installed exactly as given, without the two settings applied to it,
     * while null restores a fresh mapper with the default settings. Code that kept the old
     * reference keeps using it.
     */
    public static void setDefaultObjectMapper(ObjectMapper objectMapper)
    {
        if (objectMapper != null)
        {
           DEFAULT_OBJECT_MAPPER = objectMapper;
           return;
        }
        DEFAULT_OBJECT_MAPPER = new ObjectMapper();
        DEFAULT_OBJECT_MAPPER.setVisibility(PropertyAccessor.FIELD , JsonAutoDetect.Visibility.ANY);
        DEFAULT_OBJECT_MAPPER.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    }
}
