/*
 * Adds card reader values (KSN, encrypted track data, PIN block and its KSN, and EMV key date) to
 * an EMV authorization request's TLV tags. Each value goes under its own tag and only when it is
 * present. The map and its string form are then stored back on the card data.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthRequest;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Map;

public class EmvAuthRequestUtil {

  private static final CommerceLogger logger = CommerceLogger.getLogger(EmvAuthRequestUtil.class);

  public static void processEmvAuthRequest(
    CardReaderTransactionEmvAuthRequest emvAuthorizationRequest) throws TlvDictionaryTranslator.TlvJniInitializationException {
    ECLEmvCardData emvCardData = emvAuthorizationRequest.getEmvCardData();
    Map<String, String> tlvDataMap = emvCardData.getTlvDataAsMap();

    if (emvCardData.getKsn() != null) {
      tlvDataMap.put("C0", emvCardData.getKsn());
      logger.debug("EmvAuthRequestUtil: processEmvAuthRequest - added ksn tag");
    }

    if (emvCardData.getEncryptedCombineTrackData() != null) {
      tlvDataMap.put("D0", emvCardData.getEncryptedCombineTrackData());
      logger.debug("EmvAuthRequestUtil: processEmvAuthRequest - added track data tag");
    }

    // The PIN block KSN under C1 is added only when a PIN block was added under 99.
    if (emvCardData.getCardReaderPin() != null && emvCardData.getCardReaderPin().getPin() != null) {
      tlvDataMap.put("99", emvCardData.getCardReaderPin().getPin());
      logger.debug("EmvAuthRequestUtil: processEmvAuthRequest - added EMV PIN Block");

      if (emvCardData.getCardReaderPin().getKsn() != null) {
        tlvDataMap.put("C1", emvCardData.getCardReaderPin().getKsn());
        logger.debug("EmvAuthRequestUtil: processEmvAuthRequest - added EMV PIN Block KSN");
      }
    }

    if (emvCardData.getEmvKeyDate() != null) {
      tlvDataMap.put("40", emvCardData.getEmvKeyDate());
      logger.debug("EmvAuthRequestUtil: processEmvAuthRequest - added EMV key date tag");
    }

    // Both the map and the string rebuilt from it are stored, so the two forms agree whether or
    // not getTlvDataAsMap returned a copy; an existing entry under any of these tags is replaced.
    emvCardData.setTlvDataAsMap(tlvDataMap);
    emvCardData.setTlvDataAsString(TlvDictionaryTranslator.translateToString(tlvDataMap));
  }

}
