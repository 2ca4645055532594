/*
 * Authorization request for a magnetic-stripe card read, carrying the stripe card data next to the
 * inherited language, extra charge, DCC and surcharge settings; the card data can be replaced
 * after construction.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLMagStripeCardData;

public class CardReaderTransactionMagStripeAuthRequest extends CardReaderTransactionAuthRequest {
    private ECLMagStripeCardData magStripeCardData;

    public CardReaderTransactionMagStripeAuthRequest(ECLMagStripeCardData magStripeCardData) {
        this.magStripeCardData = magStripeCardData;
    }

    public ECLMagStripeCardData getMagStripeCardData() {
        return magStripeCardData;
    }

    public void setMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
        this.magStripeCardData = magStripeCardData;
    }
}
