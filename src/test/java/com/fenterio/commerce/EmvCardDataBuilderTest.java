package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.EnumSet;

import org.junit.Test;

public class EmvCardDataBuilderTest {

    /**
     * A reader's chip read becomes card data whose TLV string (what Converge sends) carries the
     * reader's tags and a tag added to the card's tags afterwards, as the Canadian MAC is.
     */
    @Test
    public void chipReadCarriesReaderTagsAndLaterTagsToTheTlvString() throws Exception {
        IngenicoTlvData tlv = new IngenicoTlvData();
        tlv.putEmvTagValue("4f", "a0000000031010");
        tlv.putEmvTagValue("9F26", "1122334455667788");

        ECLEmvCardData card = new ECLEmvCardData.Builder()
                .cardEntryType(ECLCardEntryType.EMV_PROXIMITY)
                .terminalAvailablePinEntryMethods(EnumSet.of(ECLCardholderVerificationCapability.SIGNATURE))
                .tlvData(tlv)
                .build();
        card.getTlvData().put("36", "ABCD");

        assertEquals(ECLEmvApplicationProviderRid.VISA, card.getApplicationProvider());
        assertEquals(ECLPosEntryMode.EMV_CHIP_PROXIMITY, card.getPosEntryMode());
        assertEquals(ECLCardReaderPinEntryCapability.PIN_INCAPABLE, card.getPinEntryCapability());
        assertEquals(TlvDictionaryTranslator.translateToString(card.getTlvDataAsMap()), card.getTlvDataAsString());
        assertEquals("1122334455667788", card.getApplicationCryptogram());
        assertEquals(true, card.getTlvDataAsString().contains("3602ABCD"));
    }
}
