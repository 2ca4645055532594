package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

/**
 * Fields shared by mag stripe and EMV authorization requests; the subclasses add the card data.
 * Every field starts as null or false except the DCC decision.
 */
public abstract class CardReaderTransactionAuthRequest {
    private ECLLanguageInformation transactionLanguage;
    private ECLExtraChargeInfo extraChargeInfo;
    /**
     * Starts as UNSET rather than null, so a request whose decision was never set still returns a
     * value.
     */
    private ECLDccDecision dccDecision = ECLDccDecision.UNSET;
    private String avsZip;
    private boolean bypassSurcharge;
    private boolean bypassDcc;

    public ECLLanguageInformation getTransactionLanguage() {
        return transactionLanguage;
    }

    public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
        this.transactionLanguage = transactionLanguage;
    }

    public ECLExtraChargeInfo getExtraChargeInfo() {
        return extraChargeInfo;
    }

    public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    public ECLDccDecision getDccDecision() {
        return dccDecision;
    }

    public void setDccDecision(ECLDccDecision dccDecision) {
        this.dccDecision = dccDecision;
    }

    public String getAvsZip() {
        return avsZip;
    }

    public void setAvsZip(String avsZip) {
        this.avsZip = avsZip;
    }

    /**
     * Use this field to bypass the surcharge option given on the card reader for a particular payment.
     */
    public boolean isBypassSurcharge() {
        return bypassSurcharge;
    }

    /**
     * Set this flag to true to bypass the surcharge option given on the card reader for a particular payment.
     */
    public void setBypassSurcharge(boolean bypassSurcharge) {
        this.bypassSurcharge = bypassSurcharge;
    }


    public boolean isBypassDcc() {
        return bypassDcc;
    }

    public void setBypassDcc(boolean bypassDcc) {
        this.bypassDcc = bypassDcc;
    }
}
