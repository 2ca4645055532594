package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.util.RuaTlvData;

/**
 * The card's answer to the host's authorization: its EMV data, the cryptogram information data
 * (9F27) and the source of the card read.
 */
public class RuaEmvAuthorizationConfirmation {
    private RuaTlvData tlvData;
    private String cryptogramInformationData;
    private RuaCardReadSource cardSource;

    public RuaTlvData getTlvData() {
        return tlvData;
    }

    public void setTlvData(RuaTlvData tlvData) {
        this.tlvData = tlvData;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public void setCryptogramInformationData(String cryptogramInformationData) {
        this.cryptogramInformationData = cryptogramInformationData;
    }

    public RuaCardReadSource getCardSource() {
        return cardSource;
    }

    public void setCardSource(RuaCardReadSource cardSource) {
        this.cardSource = cardSource;
    }
}
