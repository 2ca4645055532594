package com.fenterio.commerce;

/**
 * One item of runtime information: a system property name and its value.
 */
public class ECLRuntimeInfo {
    private final String name;
    private final String value;

    public ECLRuntimeInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
