package com.fenterio.commerce;

import java.util.Collections;
import java.util.Map;

/**
 * A request element with one attribute, such as {@code <ssl_device_audit_data_item name="DEVICE_NAME">x</...>}.
 * The value may be a list of further attributed fields, written as nested elements.
 */
class ConvergeAttributedRequestField {
    private final String name;
    private final Map<String, String> attributes;
    private final Object value;

    ConvergeAttributedRequestField(String name, String attributeName, String attributeValue, Object value) {
        this.name = name;
        this.attributes = Collections.singletonMap(attributeName, attributeValue);
        this.value = value;
    }

    String getName() {
        return name;
    }

    Map<String, String> getAttributes() {
        return attributes;
    }

    Object getValue() {
        return value;
    }
}
