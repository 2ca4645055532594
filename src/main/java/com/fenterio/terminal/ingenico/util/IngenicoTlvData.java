package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPinEntryEncryptionMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds TLV data related to an EMV transaction occurring on the terminal.
 */
public class IngenicoTlvData {

    /**
     * Tag ids are stored upper case in both maps, so lookups through the getters are
     * case-insensitive.
     */
    private final Map<String,String> emvTags = new HashMap<>();
    private final Map<String,String> nonEmvTags = new HashMap<>();
    private String encryptionKsn;
    private String trackAllEncrypted;
    private String encryptedPinBlockKsn;
    private String encryptedPinBlock;
    private IngenicoPinEntryEncryptionMethod pinEncryptionMethod;
    private String emvKeyDate;

    /**
     * Add a tag to the EMV tags collection
     *
     * @param tagId  the tag id to add
     * @param tagValue the value to set
     */
    public void putEmvTagValue(String tagId, String tagValue) {
        // EMV values are upper-cased along with the id. A null value is still stored, so the tag
        // counts as present with no value.
        if (tagValue != null) {
            emvTags.put(tagId.toUpperCase(), tagValue.toUpperCase());
        } else {
            emvTags.put(tagId.toUpperCase(), null);
        }
    }

    /**
     * Get the list of Tag Ids for EMV Tags
     *
     * @return the tag identifiers
     */
    public Set<String> getEmvTags() {
        // Returns the map's live key view. Later puts show through it, and removing a key from it
        // removes the tag.
        return emvTags.keySet();
    }

    /**
     * Get the value associated with the given Tag id
     *
     * @param tagId the tag to find
     *
     * @return the value and null if no value is present
     */
    public String getEmvTagValue(String tagId) {
        return emvTags.get(tagId.toUpperCase());
    }

    /**
     * Remove the value associated with the given Tag id
     *
     * @param tagId the tag to remove
     *
     */
    public void removeEmvTagValue(String tagId) {
        emvTags.remove(tagId.toUpperCase());
    }

    /**
     * Add a tag to the non-EMV tags collection
     *
     * @param tagId  the tag to add
     * @param tagValue the value to associate with the tag
     */
    public void putNonEmvTagValue(String tagId, String tagValue) {
        // Unlike EMV values, non-EMV values are stored with their case unchanged.
        nonEmvTags.put(tagId.toUpperCase(), tagValue);
    }

        /**
         * Get the list of tags for Non EMV Tags
         *
         * @return the tag Ids
         */
    public Set<String> getNonEmvTags() {
        return nonEmvTags.keySet();
    }

    /**
     * Get the value associated with the given tag id
     *
     * @param tagId the tag Id to find
     * @return the value, or null
     */
    public String getNonEmvTagValue(String tagId) {
        return nonEmvTags.get(tagId.toUpperCase());
    }

    /**
     * Get the value associated with the given tag in hex format
     *
     * @param tagId the tag Id
     * @return the value in hex format, or null
     */
    public String getNonEmvTagHexValueAsString(String tagId) {
        return ECLStringUtil.convertToAsciiFromHex(getNonEmvTagValue(tagId.toUpperCase()));
    }

    /**
     * Get a value from the EMV tags
     *
     * @param tagId the tag Id
     * @return the value in ASCII format, or null
     */
    public String getEmvTagHexValueAsString(String tagId) {
        return ECLStringUtil.convertToAsciiFromHex(getEmvTagValue(tagId.toUpperCase()));
    }

    /**
     * Set the KSN that will be used to encrypt data on the reader
     * @param ksn the KSN to use
     */
    public void setEncryptionKsn(String ksn) {
        this.encryptionKsn = ksn;
    }

    public String getEncryptionKsn() {
        return encryptionKsn;
    }

    /**
     * Set the encrypted Track data from the reader
     * @param track encrypted track date from the device
     */
    public void setTrackAllEncrypted (String track) {
        this.trackAllEncrypted = track;
    }

    /**
     * Set the KSN that will be used to encrypt the PIN
     * @param ksn KSN to use
     */
    public void setEncryptedPinBlockKsn(String ksn) {
        this.encryptedPinBlockKsn = ksn;
    }

    public String getEncryptedPinBlockKsn() {
        return encryptedPinBlockKsn;
    }

    /**
     * Set the encrypted PIN block from the device
     * @param pinBlock the encrypted PIN block
     */
    public void setEncryptedPinBlock(String pinBlock) {
        this.encryptedPinBlock = pinBlock;
    }

    /**
     * Set the encryption type for the PIN
     * @param encryptionMethod the method of encryption
     */
    public void setPinEncryptionMethod(IngenicoPinEntryEncryptionMethod encryptionMethod) {
        this.pinEncryptionMethod = encryptionMethod;
    }

    /**
     * Set the EMV Keys Date
     *
     * @param emvKeyDate the date (DDMMYYYY) formatted for the Embedded EMV Keys
     */
    public void setEmvKeyDate(String emvKeyDate) {
        this.emvKeyDate = emvKeyDate;
    }

    /**
     * Get the EMV Keys Date
     *
     * @return the EMV keys date
     */
    public String getEmvKeyDate() {
        return emvKeyDate;
    }

    /**
     * Get the card account type. Only valid for Interac Debit.
     *
     * @return Interac card account type
     */
    public IngenicoAccountType getInteracCardAccountType() {
        // UNSET is returned when the Interac tag is absent or decodes to a blank string; any other
        // value is looked up by id.
        IngenicoAccountType accountType = IngenicoAccountType.UNSET;
        if (nonEmvTags.containsKey(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId())) {
            final String accountTypeId = getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ACCOUNT_TYPE_INTERAC.getTagId());
            if (StringUtil.isNotBlank(accountTypeId)) {
                accountType = IngenicoAccountType.getAccountTypeById(accountTypeId);
            }
        }

        return accountType;
    }

    /**
     * Get the card account type. Only valid for Interac Debit.
     *
     * @return the Interac card account type, in Commerce format.
     */
    public ECLAccountType getInteracCardAccountTypeForCommerce() {
        final IngenicoAccountType accountType = getInteracCardAccountType();
        // Any account type not mapped explicitly falls back to UNSET.
        switch (accountType) {
            case CHECKING:
                return ECLAccountType.CHECKING;
            case UNKNOWN:
                return ECLAccountType.UNKNOWN;
            case SAVINGS:
                return ECLAccountType.SAVINGS;
            case UNSET:
            default:
                return ECLAccountType.UNSET;
        }
    }

    /**
     * Get the payment application label, or null if applicable
     *
     * @return the application label
     */
    public String getApplicationLabel() {
        // The label is stored as hex and returned decoded to ASCII, while the AID below is
        // returned as the stored hex.
        if (emvTags.containsKey("50")) {
            return getEmvTagHexValueAsString("50");
        }
        return null;
    }

    /**
     * Get the payment application Application ID, or null is applicable
     *
     * @return the application Id
     */
    public String getApplicationAid() {
        if (emvTags.containsKey("4F")) {
            return getEmvTagValue("4F");
        }
        return null;
    }

    /**
     * Get the masked payment card PAN
     *
     * @return the masked PAN
     */
    public String getMaskedPan() {
        // Reads the hex-decoded ENCRYPTED_TRACK_2_DATA value. Returns null when the tag is absent
        // or the value decodes to null or empty.
        if (!nonEmvTags.containsKey(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId())) {
            return null;
        }
        String pan =  null;
        String trackData = getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId());

        if (ECLStringUtil.isNullOrEmpty(trackData, true)) {
            return pan;
        }
        trackData = trackData.trim();
        int trackStartIndex = 0;
        // Only one leading non-digit is skipped. If another non-digit follows it, the result is an
        // empty string.
        if (!Character.isDigit(trackData.charAt(0))) {
            trackStartIndex = 1;
        }

        StringBuilder panBuilder = new StringBuilder();
        // The PAN is the run of digits up to the first non-digit, returned as it appears in the
        // decoded value; no characters are replaced here.
        for (int i = trackStartIndex; i < trackData.length(); i++) {
            if (Character.isDigit(trackData.charAt(i))) {
                panBuilder.append(trackData.charAt(i));
            } else {
                //found a non digit character, end of pan
                break;
            }
        }

        pan = panBuilder.toString();
        return pan;
    }
}
