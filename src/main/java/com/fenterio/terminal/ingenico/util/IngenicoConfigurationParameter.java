package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoConfigurationParameterType;

/**
 * Configuration parameter that can be set on the RBA
 */
public class IngenicoConfigurationParameter {
    /**
     * Group and index come from the parameter type and, together with data, identify one setting
     * on the RBA.
     */
    private String group;
    private String index;
    private String data;

    /**
     * Construct this parameter from an {@link IngenicoConfigurationParameterType} enum instance
     *
     * @param type      the configuration parameter type
     * @param inputData tge data to set
     */
    public IngenicoConfigurationParameter(IngenicoConfigurationParameterType type, String inputData) {
        // A null type leaves group and index null; the data is set either way.
        if (type != null) {
            setGroup(type.getGroup());
            setIndex(type.getIndex());
        }
        setData(inputData);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
