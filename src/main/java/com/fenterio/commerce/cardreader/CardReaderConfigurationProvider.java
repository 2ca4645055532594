package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

/**
 * Plug-in implementation of the Card Reader Plug-in Configuration.
 * <p>
 * The JSON configuration has the top level blocks "deviceConfiguration" (with "cardRemoveBeepIntervalMs"),
 * "emvContact", "emvContactless" and "capk".
 */
public abstract class CardReaderConfigurationProvider {

    CommerceLogger logger = CommerceLogger.getLogger(CardReaderConfigurationProvider.class);

    public CardReaderConfigurationProvider() {
    }

    /**
     * Returns null both when there is no stream and when parsing fails; the failure is only logged
     * at debug level.
     */
    public CardReaderPluginConfiguration provide() {

        InputStream inputStream = getJsonConfiguration();
        if (inputStream == null) {
            return null;
        }

        CardReaderPluginConfiguration cardReaderPluginConfiguration = null;
        try {
            // With Jackson defaults, an unknown property anywhere in the JSON makes parsing fail,
            // so this returns null.
            ObjectMapper mapper = new ObjectMapper();

            // the configuration may contain comments
            mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);

            cardReaderPluginConfiguration = mapper.readValue(inputStream, CardReaderPluginConfiguration.class);
        } catch (Exception e) {
            logger.debug("CardReaderConfigurationProvider: could not parse configuration, exception: {}", e);
        }
        return cardReaderPluginConfiguration;
    }

    /**
     * Return null when no configuration is available.
     */
    public abstract InputStream getJsonConfiguration();
}
