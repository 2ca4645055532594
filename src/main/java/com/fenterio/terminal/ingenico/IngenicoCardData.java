/*
 * Holds the result of one card read as a mutable, serializable bean: card source, clear and
 * encrypted track data, parsed card fields such as PAN, expiry, names and service code, plus
 * fallback flags and format enums. Callers fill it through setters and read it back through
 * getters. No setter validates or derives anything except setTrackAllEncrypted, which also marks
 * track data as set. String fields start as null, while source and format fields start at fixed
 * defaults.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;

import java.io.Serializable;

public class IngenicoCardData implements Serializable{

    /**
     * Defaults to UNKNOWN, so a read whose source is never reported still yields a non-null source
     * unless null is passed to setCardSource.
     */
    private IngenicoCardSource cardSource = IngenicoCardSource.UNKNOWN;
    private String track1;
    private String track2;
    private String track1encrypted;
    private String track2encrypted;
    /**
     * Changed only through setEncrypted. Nothing here ties it to whether the encrypted track
     * fields hold values, so callers must keep the two consistent.
     */
    private boolean encrypted = false;
    /**
     * Both fallback flags start false and their setters take no argument. Once turned on, they
     * stay true for the life of this object.
     */
    private boolean swipeFallback = false;
    private boolean emvContactFallback = false;
    private String trackAllEncrypted;
    /**
     * Becomes true only when setTrackAllEncrypted is called; the other track setters leave it
     * unchanged.
     */
    private boolean trackDataSet;
    private String pan;
    private String expirationDate;
    private String cardholderName;
    private String cardholderFirstName;
    private String cardholderLastName;
    private String serviceCode;
    private String encryptionKsn;
    private String cvv;
    private String formatCode;
    private String emvKeyDate;
    /**
     * These defaults apply until a setter overrides them: generic TDES encryption, the generic RBA
     * track layout and an UNSET application provider.
     */
    private ECLCardEncryptionFormat cardEncryptionFormat = ECLCardEncryptionFormat.INGENICO_GENERIC_TDES;
    private ECLTrackDataFormat trackDataFormat = ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC;
    private ECLEmvApplicationProviderRid applicationProvider = ECLEmvApplicationProviderRid.UNSET;

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isSwipeFallback() {
        return swipeFallback;
    }

    /**
     * Can only set the flag to true and offers no way to clear it, so a reused instance keeps
     * reporting swipe fallback; setEmvContactFallback behaves the same way.
     */
    public void setSwipeFallback() {
        this.swipeFallback = true;
    }

    public void setEmvContactFallback() {
        this.emvContactFallback = true;
    }

    public boolean isEmvContactFallback() {
        return emvContactFallback;
    }

    public IngenicoCardSource getCardSource() {
        return cardSource;
    }

    public void setCardSource(IngenicoCardSource cardSource) {
        this.cardSource = cardSource;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack1encrypted() {
        return track1encrypted;
    }

    public void setTrack1encrypted(String track1encrypted) {
        this.track1encrypted = track1encrypted;
    }

    public String getTrack2encrypted() {
        return track2encrypted;
    }

    public void setTrack2encrypted(String track2encrypted) {
        this.track2encrypted = track2encrypted;
    }

    public String getTrackAllEncrypted() {
        return trackAllEncrypted;
    }

    /**
     * Reports whether setTrackAllEncrypted was called, not whether the stored value is non-null or
     * non-empty.
     */
    public boolean isTrackDataSet() {
        return trackDataSet;
    }

    public void setTrackAllEncrypted(String trackAllEncrypted) {
        // The flag is raised whatever value is passed, so setTrackAllEncrypted(null) still makes
        // isTrackDataSet return true.
        this.trackDataSet = true;
        this.trackAllEncrypted = trackAllEncrypted;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardholderFirstName() {
        return cardholderFirstName;
    }

    public void setCardholderFirstName(String cardholderFirstName) {
        this.cardholderFirstName = cardholderFirstName;
    }

    public String getCardholderLastName() {
        return cardholderLastName;
    }

    public void setCardholderLastName(String cardholderLastName) {
        this.cardholderLastName = cardholderLastName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    public void setEncryptionKsn(String encryptionKsn) {
        this.encryptionKsn = encryptionKsn;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }

    public String getFormatCode() {
        return formatCode;
    }

    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    public ECLCardEncryptionFormat getCardEncryptionFormat() {
        return cardEncryptionFormat;
    }

    /**
     * Accepts null, which replaces the TDES default, and getCardEncryptionFormat then returns
     * null.
     */
    public void setCardEncryptionFormat(ECLCardEncryptionFormat cardEncryptionFormat) {
        this.cardEncryptionFormat = cardEncryptionFormat;
    }

    public ECLTrackDataFormat getTrackDataFormat() {
        return trackDataFormat;
    }

    public void setTrackDataFormat(ECLTrackDataFormat trackDataFormat) {
        this.trackDataFormat = trackDataFormat;
    }

    public ECLEmvApplicationProviderRid getApplicationProvider() {
        return applicationProvider;
    }

    public void setApplicationProvider(ECLEmvApplicationProviderRid applicationProvider) {
        this.applicationProvider = applicationProvider;
    }
}
