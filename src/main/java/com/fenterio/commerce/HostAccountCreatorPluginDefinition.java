/*
 * Holds one host account creator plugin definition, which Jackson reads from or writes to JSON
 * under the property names in the @JsonProperty annotations. It carries the creator and
 * version-info class names as strings, the payment gateway type, the operating systems it applies
 * to and a loading order. It has plain getters and setters and does no validation.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A POJO for the host account creator plugin definition.
 */
public class HostAccountCreatorPluginDefinition {
    /**
     * Stored as a plain string; nothing here loads the class or checks that it exists.
     */
    @JsonProperty("hostAccountCreatorClass")
    private String hostAccountCreatorClass;

    @JsonProperty("hostAccountVersionInfoClass")
    private String hostAccountVersionInfoClass;

    @JsonProperty("paymentGatewayType")
    private ECLPaymentGatewayType paymentGatewayType;

    @JsonProperty("operatingSystems")
    private List<PluginOperatingSystem> operatingSystems;

    /**
     * Stays 1 when the JSON omits loadingOrder, because Jackson leaves the initializer's value in
     * place for absent properties.
     */
    @JsonProperty("loadingOrder")
    private int loadingOrder = 1;

    public String getHostAccountCreatorClass() {
        return hostAccountCreatorClass;
    }

    public void setHostAccountCreatorClass(String hostAccountCreatorClass) {
        this.hostAccountCreatorClass = hostAccountCreatorClass;
    }

    public String getHostAccountVersionInfoClass() {
        return hostAccountVersionInfoClass;
    }

    public void setHostAccountVersionInfoClass(String hostAccountVersionInfoClass) {
        this.hostAccountVersionInfoClass = hostAccountVersionInfoClass;
    }

    public ECLPaymentGatewayType getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public void setPaymentGatewayType(ECLPaymentGatewayType paymentGatewayType) {
        this.paymentGatewayType = paymentGatewayType;
    }

    public List<PluginOperatingSystem> getOperatingSystems() {
        return operatingSystems;
    }

    public void setOperatingSystems(List<PluginOperatingSystem> operatingSystems) {
        this.operatingSystems = operatingSystems;
    }

    public int getLoadingOrder() {
        return loadingOrder;
    }

    public void setLoadingOrder(int loadingOrder) {
        this.loadingOrder = loadingOrder;
    }
}
