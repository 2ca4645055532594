/*
 * Builds IngenicoTlvData for the EMV authorization request (33.03) and confirmation (33.05)
 * messages by reading every tag the card reader returned for that message from the shared
 * RbaOperationFacade and sorting each tag into the Ingenico-specific map or the standard EMV map.
 * applyEncryptedData then fills the encrypted track and PIN fields from those tags. Encrypted
 * track 3 takes priority over track 2, and tag 99 is split into PIN block, KSN and method and then
 * removed. The confirmation also carries the configured EMV key date.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.util.CardDataUtil;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.StringUtil;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IngenicoEmvConfirmationBuilder {

    private static final Logger logger = LoggerFactory.getLogger(IngenicoEmvConfirmationBuilder.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, IngenicoEmvConfirmationBuilder.class.getName());

    /**
     * Created per builder; it splits the decoded tag 99 string into PIN block and KSN according to
     * the configured PIN encryption method.
     */
    private final IngenicoPinDataParser pinDataParser;
    private final IngenicoConfigurationHelper configurationHelper;

    public IngenicoEmvConfirmationBuilder() {
        pinDataParser = new IngenicoPinDataParser();
        configurationHelper = IngenicoConfigurationHelper.getInstance();
    }

    public IngenicoTlvData buildAuthorizationConfirmation(IngenicoRbaWrapper ingenicoRbaWrapper) {
        IngenicoTlvData result = readTlvResponse(MESSAGE_ID.M33_05_EMV_AUTHORIZATION_CONFIRMATION);
        applyEncryptedData(ingenicoRbaWrapper, result);

        // The key date comes from configuration for this wrapper, not from the card reader's tags.
        final String emvKeyReleaseDate = configurationHelper.getEmvKeyDate(ingenicoRbaWrapper);
        result.setEmvKeyDate(emvKeyReleaseDate);

        return result;
    }

    /** The TLV data of the authorization request the card reader prepared (33.03). */
    public IngenicoTlvData buildAuthorizationRequest(IngenicoRbaWrapper ingenicoRbaWrapper) {
        IngenicoTlvData result = readTlvResponse(MESSAGE_ID.M33_03_EMV_AUTHORIZATION_REQUEST);
        applyEncryptedData(ingenicoRbaWrapper, result);
        return result;
    }

    /**
     * Gets the response from a command that requests an EMV action from the card reader. The
     * response is a Tag-Length-Value list. The values for all TLV tags returned by the card reader
     * response are stored in an {@link com.fenterio.terminal.ingenico.util.IngenicoTlvData} for retrieval.
     *
     * @param messageId The Id of the EMV command to get the response for.
     * @return The parsed response for the specified EMV command
     */
    private IngenicoTlvData readTlvResponse(MESSAGE_ID messageId) {
        IngenicoTlvData result = new IngenicoTlvData();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Each getTagParam call writes one tag's value bytes into the buffer and returns a
        // positive code holding the tag id. A code of zero or less ends the loop, so an empty
        // response yields an empty result.
        int returnCode = RbaOperationFacade.instance.getTagParam(messageId, buffer);
        while (returnCode > 0) {
            // Only the low 16 bits form the tag id, rendered as lowercase hex without leading
            // zeros; a code of 0x9F02 (40706) gives "9f02".
            String tagId = Integer.toHexString(returnCode & 0xffff);
            String tagValue = HexDataUtil.byteArrayToHexString(buffer.toByteArray());
            // Ids known to IngenicoNonEmvTag go to the non-EMV map; every other id is stored as a
            // standard EMV tag.
            if (IngenicoNonEmvTag.isKnownTagId(tagId)) {
                result.putNonEmvTagValue(tagId, tagValue);
                commerceLogger.debug("EMV MessageID [{}] Ingenico TLV Tag [{}] / Value [{}]", messageId.name(), tagId, tagValue);
            } else {
                result.putEmvTagValue(tagId, tagValue);
                commerceLogger.debug("EMV MessageID [{}] Standard TLV Tag [{}] / Value [{}]", messageId.name(), tagId, tagValue);
            }
            // A new buffer per tag is needed because ByteArrayOutputStream appends, so a reused
            // buffer would prefix each value with all earlier ones.
            buffer = new ByteArrayOutputStream();
            returnCode = RbaOperationFacade.instance.getTagParam(messageId, buffer);
        }
        // Called once after the last tag, with -1 for this message id; its return value is not
        // checked.
        RbaOperationFacade.instance.resetTagParam(messageId, -1);
        return result;
    }

    private void applyEncryptedData(IngenicoRbaWrapper ingenicoRbaWrapper, IngenicoTlvData tlvData) {
        // Track 3 is checked first, so when both encrypted track tags are present, track 2 is
        // ignored.
        if (tlvData.getNonEmvTags().contains(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId())) {
            // try encrypted track 3
            byte[] encryptedValue = HexDataUtil.hexStringToByteArray(tlvData.getNonEmvTagValue(IngenicoNonEmvTag.ENCRYPTED_TRACK_3_DATA.getTagId()));
            // The tag value is hex of UTF-8 text; CardDataUtil takes the KSN from its first
            // segment and the encrypted track from its fourth.
            String encryptedTrack3 = new String(encryptedValue, StringUtil.utf8);
            tlvData.setEncryptionKsn(CardDataUtil.firstSegment(encryptedTrack3));
            tlvData.setTrackAllEncrypted(CardDataUtil.getFourthSegment(encryptedTrack3));
        } else if (tlvData.getNonEmvTags().contains(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId())) {
            // try encrypted track 2
            IngenicoCardDataEncryptionType encryptionType = IngenicoCardDataEncryptionType.getEncryptionTypeById(
                    IngenicoTerminalVariables.getCardEncryptionType(ingenicoRbaWrapper));
            // Track 2 is used only when the encryption type, fetched from the terminal by a
            // get-variable message, is ONGUARD. Otherwise, or when parsing yields null, the KSN
            // and track stay unset.
            if (encryptionType == IngenicoCardDataEncryptionType.ONGUARD) {
                CardDataUtil.CardData data = CardDataUtil.parseHexCardData(tlvData.getNonEmvTagValue(IngenicoNonEmvTag.ENCRYPTED_TRACK_2_DATA.getTagId()));
                if (data != null) {
                    tlvData.setEncryptionKsn(data.getEncryptionKsn());
                    tlvData.setTrackAllEncrypted(data.getTrack());
                }
            }
        }

        // Stored tag ids are lowercase hex, and "99" has no letters, so this literal matches the
        // stored id.
        if (tlvData.getEmvTags().contains("99")) {
            String encrypted = tlvData.getEmvTagValue("99");
            // A null or blank value returns early and leaves tag 99 in the EMV map.
            if (encrypted == null || encrypted.trim().isEmpty()) {
                return;
            }
            byte[] encryptedValue = HexDataUtil.hexStringToByteArray(encrypted);
            String encryptedValueString = new String(encryptedValue, StringUtil.utf8);
            // For DUKPT the parser takes the last 20 characters as the KSN and the rest as the PIN
            // block; any other method keeps the whole string as the PIN block.
            IngenicoPinData pinData = pinDataParser.parsePinData(ingenicoRbaWrapper, encryptedValueString);
            tlvData.setEncryptedPinBlockKsn(pinData.getKsn());
            tlvData.setEncryptedPinBlock(pinData.getPinData());
            tlvData.setPinEncryptionMethod(pinData.getEncryptionMethod());
            // Once the tag is removed, the PIN block is held only in the dedicated fields.
            tlvData.removeEmvTagValue("99");
        }
    }
}
