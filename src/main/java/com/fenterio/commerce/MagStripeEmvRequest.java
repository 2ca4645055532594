package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

class MagStripeEmvRequest extends ConvergeMagStripeCardTransactionRequest {

    private static final String FLAG_YES = "Y";
    private static final String FLAG_NO = "N";


    /**
     * Indicator denoting a credit or debit card.
     */
    protected String ssl_card_type;

    /**
     * Indicates whether the request is an EMV fallback ("Y") or not ("N").
     */
    protected String ssl_icc_fallback;

    /**
     * Initializes the request with the mag stripe card data of the tender.
     */
    public MagStripeEmvRequest(ECLTerminalConfiguration terminalConfig,
                               ECLHistorianInterface historian,
                               MerchantCredentials credentials,
                               ConvergeTransactionType transactionType,
                               ECLMoney baseAmount,
                               ECLMoney discountAmount,
                               Collection<ECLTax> taxes,
                               ECLMoney gratuityAmount,
                               ECLExtraChargeInfo extraChargeInfo,
                               boolean isTaxInclusive,
                               ECLTriState allowPartialApproval,
                               CardTender cardTender,
                               ECLLanguageInformation returnLanguageInformation,
                               ECLCardReaderAttributes cardReaderAttributes) {
        super(terminalConfig, historian, credentials, transactionType,
                baseAmount, discountAmount, taxes, gratuityAmount,
                extraChargeInfo, isTaxInclusive,
                allowPartialApproval,
                cardTender,
                returnLanguageInformation,
                cardReaderAttributes);

        // The tender must carry mag stripe card data, since it is dereferenced without a check.
        ECLMagStripeCardData magStripeCardData = cardTender.getMagStripeCardData();
        this.setIccFallback(magStripeCardData.getFallback());
        // Only ECLCardType.DEBIT is sent as debit; any other type, null included, is sent as
        // credit.
        if (isDebitCardType(magStripeCardData.getCardType())) {
            this.setTypeToDebitCard();
        } else {
            // Either setter can be called later to override this choice.
            this.setTypeToCreditCard();
        }
    }

    /**
     * Sets the ssl_card_type field to the required value for informing Converge that the payment is a credit card.
     */
    public void setTypeToCreditCard() {
        this.ssl_card_type = "credit";
    }

    /**
     * Sets the ssl_card_type field to the required value for informing Converge that the payment is a debit card.
     */
    public void setTypeToDebitCard() {
        this.ssl_card_type = "debit";
    }

    /**
     * Encodes the fallback flag as "Y" or "N"; it is never left null after construction.
     */
    void setIccFallback(boolean bool) {
        this.ssl_icc_fallback = bool ? FLAG_YES : FLAG_NO;
    }

    /**
     * Returns true only when the request is an EMV fallback, that is, when the flag is "Y".
     */
    boolean setTerminalType() {
        return FLAG_YES.equals(ssl_icc_fallback);
    }

    private boolean isDebitCardType(ECLCardType cardType) {
        return cardType == ECLCardType.DEBIT;
    }
}
