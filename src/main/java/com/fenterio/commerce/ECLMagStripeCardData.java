/*
 * Adds a fallback flag to mag stripe card data and can copy the rest into a plain
 * ECLMagStripeOnlyData. The constructor binds its parameters to JSON property names for Jackson.
 * fetchMagStripeOnly rebuilds a base-class object from the four constructor values, then copies
 * each remaining field through its setter.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Carddata from Mag stripe
 */
public class ECLMagStripeCardData extends ECLMagStripeOnlyData {

    /**
     * Defaults to false and is serialized as "fallback".
     */
    @JsonProperty("fallback")
    private boolean fallback;

    public ECLMagStripeCardData(@JsonProperty("source") ECLCardEntryType source,
                                @JsonProperty("posEntryCapability") ECLPosEntryCapability posEntryCapability,
                                @JsonProperty("posEntryMode") ECLPosEntryMode posEntryMode,
                                @JsonProperty("isCardPresent") ECLTriState isCardPresent) {
        super(source, posEntryCapability, posEntryMode, isCardPresent);
    }

    /**
     * The fallback flag is not carried into the copy, and any field not listed among these setters
     * stays unset on the result. A field added to the base class therefore needs a line here to
     * survive the copy.
     */
    public ECLMagStripeOnlyData fetchMagStripeOnly() {

        ECLMagStripeOnlyData magStripeData = new ECLMagStripeOnlyData(this.getSource(), this.getPosEntryCapability(), this.getPosEntryMode(), this.isCardPresent());

        magStripeData.setCardType(this.getCardType());
        magStripeData.setLastName(this.getLastName());
        magStripeData.setExpirationDate(this.getExpirationDate());
        magStripeData.setEncryptedTrack2Data(this.getEncryptedTrack2Data());
        magStripeData.setFirstName(this.getFirstName());
        magStripeData.setKsn(this.getKsn());
        magStripeData.setTrack1Data(this.getTrack1Data());
        magStripeData.setEncryptedTrack1Data(this.getEncryptedTrack1Data());
        magStripeData.setEncryptedCombineTrackData(this.getEncryptedCombineTrackData());
        magStripeData.setTrackDataFormat(this.getTrackDataFormat());
        magStripeData.setCardEncryptionFormat(this.getCardEncryptionFormat());
        magStripeData.setMaskedPan(this.getMaskedPan());
        magStripeData.setServiceCode(this.getServiceCode());
        return magStripeData;
    }

    /**
     * Returns the fallback status.
     *
     * @return Returns the fallback status.
     */
    public boolean getFallback() {
        return this.fallback;
    }

    /**
     * Sets the fallback status.
     *
     * @param fallback Fallback Status.
     */
    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

}
