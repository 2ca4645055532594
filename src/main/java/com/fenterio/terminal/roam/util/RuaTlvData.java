package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains EMV-related data from the card read.
 */
public class RuaTlvData {
    private String emvKeyDate;
    private String encryptionKsn;
    private String trackAllEncrypted;
    private RuaTrackDataFormat trackDataFormat;
    /**
     * Keys are always upper-cased on insert, so getEmvTagValue lookups ignore the case of the tag
     * name.
     */
    private final Map<String, String> emvTlvData = new HashMap<>();
    private final Map<String, String> emvTagAliases = new HashMap<>();

    /**
     * @return EMV key date
     */
    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    /**
     * Clear-text value of an EMV tag that was read from the card.
     * @param tagName the tag name.
     * @return the tag value or null if not available.
     */
    public String getEmvTagValue(final String tagName) {
        // The name is upper-cased to match the stored keys, so "9f26" finds a value stored under
        // "9F26". A null tag name throws NullPointerException.
        return emvTlvData.get(tagName.toUpperCase());
    }

    /**
     *
     * @return the names of all EMV tags read from the card.
     */
    public Set<String> getEmvTags() {
        // Returns the map's live key set, not a copy. Removing a name from it also removes that
        // tag's value from this object.
        return emvTlvData.keySet();
    }

    /**
     * Returns a read-only map of all EMV tag/value pairs.
     * @return the tag/value pairs available.
     */
    public Map<String, String> getEmvTlvData() {
        // This view is read-only but still backed by the map, so later putEmvTagValue calls show
        // through it.
        return Collections.unmodifiableMap(emvTlvData);
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    /**
     * The full encrypted card data. Can be null.
     * @return All card data
     */
    public String getTrackAllEncrypted() {
        return trackAllEncrypted;
    }

    /**
     * @return format of card track data (i.e. encrypted).
     */
    public RuaTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    /**
     * Stores a clear-text EMV tag value; the tag name is stored upper-cased.
     * @param tagName the tag name.
     * @param tagValue the value in clear-text.
     */
    public void putEmvTagValue(final String tagName, final String tagValue) {
        // A repeated tag name, in any case, replaces the earlier value. A null tag name throws
        // NullPointerException.
        emvTlvData.put(tagName.toUpperCase(), tagValue);
    }

    /**
     * Used by the SDK wrapper
     * @param emvKeyDate EMV key date
     */
    public void setEmvKeyDate(final String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    /**
     * Used by the SDK wrapper
     * @param encryptionKsn encryption KSN
     */
    public void setEncryptionKsn(final String encryptionKsn) {
        this.encryptionKsn = encryptionKsn;
    }

    /**
     * Used by the SDK wrapper
     * @param trackAllEncrypted encrypted card data
     */
    public void setTrackAllEncrypted(final String trackAllEncrypted) {
        this.trackAllEncrypted = trackAllEncrypted;
    }

    /**
     * Used by the SDK wrapper
     * @param trackDataFormat format of card track data
     */
    public void setTrackDataFormat(final RuaTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }
}
