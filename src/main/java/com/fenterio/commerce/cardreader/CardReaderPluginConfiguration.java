/*
 * Holds the parsed card reader plugin configuration. Four immutable blocks are bound by Jackson
 * from the "deviceConfiguration", "emvContact", "emvContactless" and "capk" keys, and two mutable
 * EMV stream slots are set after construction. The deprecated accessors expose those streams, and
 * the beep interval through the device block.
 */
package com.fenterio.commerce.cardreader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.InputStream;

/**
 * Configuration holder of the card reader plugin.
 */
public class CardReaderPluginConfiguration {

    /**
     * Each block is null when its key is absent from the JSON, because Jackson passes null for
     * missing object creator properties under default settings.
     */
    private final CardReaderDeviceConfiguration deviceConfiguration;
    private final EmvContactConfiguration emvContactConfiguration;
    private final EmvContactlessConfiguration emvContactlessConfiguration;
    private final EmvPublicKeysConfiguration emvPublicKeysConfiguration;

    /**
     * These streams are not part of the JSON creator, so they stay null until the setters run. The
     * class only stores the references and never opens, reads or closes them.
     */
    private InputStream emvContactConfigurationStream;
    private InputStream emvContactlessConfigurationStream;

    @JsonCreator
    public CardReaderPluginConfiguration(
            @JsonProperty("deviceConfiguration") CardReaderDeviceConfiguration deviceConfiguration,
            @JsonProperty("emvContact") EmvContactConfiguration emvContactConfiguration,
            @JsonProperty("emvContactless") EmvContactlessConfiguration emvContactlessConfiguration,
            @JsonProperty("capk") EmvPublicKeysConfiguration emvPublicKeysConfiguration) {
        this.deviceConfiguration = deviceConfiguration;
        this.emvContactConfiguration = emvContactConfiguration;
        this.emvContactlessConfiguration = emvContactlessConfiguration;
        this.emvPublicKeysConfiguration = emvPublicKeysConfiguration;
    }

    public CardReaderDeviceConfiguration getDeviceConfiguration() {
        return deviceConfiguration;
    }

    public EmvContactConfiguration getEmvContactConfiguration() {
        return emvContactConfiguration;
    }

    public EmvContactlessConfiguration getEmvContactlessConfiguration() {
        return emvContactlessConfiguration;
    }

    public EmvPublicKeysConfiguration getEmvPublicKeysConfiguration() {
        return emvPublicKeysConfiguration;
    }

    public void setEmvContactConfigurationStream(InputStream emvContactConfigurationStream) {
        this.emvContactConfigurationStream = emvContactConfigurationStream;
    }

    @Deprecated
    public InputStream getEmvContactConfigurationAsStream() {
        return emvContactConfigurationStream;
    }

    public void setEmvContactlessConfigurationStream(InputStream emvContactlessConfigurationStream) {
        this.emvContactlessConfigurationStream = emvContactlessConfigurationStream;
    }

    @Deprecated
    public InputStream getEmvContactlessConfigurationAsStream() {
        return emvContactlessConfigurationStream;
    }

    /**
     * Reads through deviceConfiguration, so this throws NullPointerException when the JSON had no
     * "deviceConfiguration" block.
     */
    @Deprecated
    public int getCardRemoveBeepIntervalInMilliseconds() {
        return deviceConfiguration.getCardRemoveBeepIntervalMs();
    }
}
