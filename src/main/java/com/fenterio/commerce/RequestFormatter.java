/*
 * Collects every field whose name starts with ssl_, from a request's runtime class and all its
 * superclasses, by reflection. It records the field names, the values and which values are
 * sensitive, and a subclass's serialize writes them out. The values are captured once, in the
 * constructor.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

abstract class RequestFormatter {
    static final String SSL_PREFIX = "ssl_";

    /**
     * Parallel lists: index i in fieldNames names the value at index i in fieldValues, and
     * sensitiveFieldNames holds a subset of the names.
     */
    public List<String> sensitiveFieldNames = new ArrayList<String>();
    public List<String> fieldNames = new ArrayList<String>();
    public List<Object> fieldValues = new ArrayList<Object>();
    public long currencyFactor;

    public RequestFormatter(
            AbstractTransactionRequest transaction,
            long currencyFactor) {
        this.currencyFactor = currencyFactor;
        Class<? extends Object> c = transaction.getClass();
        // Walks from the runtime class up through Object. Because addField inserts at index 0,
        // superclass fields come before subclass fields in the lists, and each class's own
        // reflection order is reversed.
        do {
            for(Field field : c.getDeclaredFields()) {
                if(field.getName().startsWith(SSL_PREFIX)) {
                    String name = getFieldName(field);
                    try {
                        // A field whose value cannot be read by reflection is skipped without any
                        // notice.
                        addField(name, field.get(transaction));
                    } catch (IllegalAccessException e) { }
                }
            }
            c = c.getSuperclass();
        } while (c != null);
    }

    /**
     * Null values are dropped together with their names, so unset fields never reach the body.
     */
    protected void addField(String name, Object value) {
        if (value != null) {
            fieldValues.add(0, value);
            fieldNames.add(0, name);
            if(value instanceof ECCSensitiveData) {
                sensitiveFieldNames.add(0, name);
            }
        }
    }

    abstract public byte[] serialize();

    private String getFieldName(Field field) {
        // The name given in a RequestFieldName annotation replaces the Java field name in the
        // body.
        RequestFieldName fieldData = field.getAnnotation(RequestFieldName.class);
        if(fieldData != null && fieldData.name() != null) {
            return fieldData.name();
        }
        else {
            return field.getName();
        }
    }
}
