/*
 * Converts a reader's parameter map into a RuaCardData. It marks the read as encrypted when a
 * non-blank encrypted track is present, and picks the track format from the card type. It decodes
 * the hex track 1 and track 2 values into strings, then derives the service code and the
 * cardholder name parts from them. The KSN and the encrypted track text are copied only for
 * encrypted reads. The caller's track format is used unless the card type is contactless EMV.
 */
package com.fenterio.terminal.roam;

import com.fenterio.commerce.datatype.HexDataUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.util.CardDataUtil;
import com.fenterio.terminal.roam.util.StringUtil;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

public class CardDataMapper
{
  public static final CommerceLogger logger = CommerceLogger.getLogger(CardDataMapper.class);

  public RuaCardData convertToCardData(final Map<Parameter, Object> pParameters, final RuaTrackDataFormat pTrackDataFormat)
  {
    final RuaCardData rCardData = new RuaCardData();

    // Both the key and non-blank text are required; a present but blank value counts as
    // unencrypted, which also skips the KSN block below.
    boolean isEncrypted = pParameters.containsKey(Parameter.EncryptedTrack) && StringUtil.isNotBlank((String) pParameters.get(Parameter.EncryptedTrack));

    rCardData.setEncrypted(isEncrypted);

    final CardType cardType = (CardType) pParameters.get(Parameter.CardType);
    if (cardType != null) {
      rCardData.setCardReadSource(RuaCardReadSource.getCardSourceById(cardType.name()));
    }
    // Contactless EMV replaces the caller's format with MSD_CONTACTLESS; a null card type falls to
    // the else branch and keeps pTrackDataFormat.
    if (cardType == CardType.ContactlessEMV) {
      rCardData.setTrackDataFormat(RuaTrackDataFormat.MSD_CONTACTLESS);
    }
    else{
      rCardData.setTrackDataFormat(pTrackDataFormat);
    }
    rCardData.setPan((String) pParameters.get(Parameter.PAN));
    rCardData.setExpirationDate((String) pParameters.get(Parameter.CardExpDate));

    rCardData.setFormatCode("B");

    rCardData.setTrack1(HexDataUtil.hexStringToString((String) pParameters.get(Parameter.Track1Data)));
    rCardData.setTrack2(HexDataUtil.hexStringToString((String) pParameters.get(Parameter.Track2Data)));

    // Reads the service code from the decoded track strings, so it must run after both track
    // setters above.
    rCardData.setServiceCode(CardDataUtil.getServiceCodeFromTrackData(rCardData.getTrack1(), rCardData.getTrack2()));

    final String wholeCardholderName = (String) pParameters.get(Parameter.CardHolderName);

    rCardData.setCardholderName(wholeCardholderName);

    // The array is indexed at 0 and 1 below, and either entry may be null; a null entry leaves
    // that name field unset.
    final String[] names = CardDataUtil.splitCardholderNameParts(wholeCardholderName);

    if(names[0] != null) {
      rCardData.setCardholderFirstName(names[0]);
    }

    if(names[1] != null) {
      rCardData.setCardholderLastName(names[1]);
    }

    // Only encrypted reads carry the KSN and encrypted track; both values are logged at debug
    // level before being stored.
    if (isEncrypted) {
      final String ksn = (String) pParameters.get(Parameter.KSN);
      logger.debug("[RUA] convertRuaParametersToCardData - KSN: " + ksn);
      rCardData.setEncryptionKsn(ksn);
      final String encryptedTracks = (String) pParameters.get(Parameter.EncryptedTrack);
      logger.debug("[RUA] convertRuaParametersToCardData - Encrypted Tracks: " + encryptedTracks);
      rCardData.setTrackAllEncrypted(encryptedTracks);
    }

    // Runs last, so it sees the PAN, the decoded tracks and the encrypted fields already set
    // above.
    rCardData.retrievePanFromTrackData();

    return rCardData;
  }
}
