/*
 * Adds EMV card data to the request settings inherited from CardReaderTransactionAuthRequest, such
 * as language, DCC decision and surcharge bypass.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLEmvCardData;

public class CardReaderTransactionEmvAuthRequest extends CardReaderTransactionAuthRequest{
    private ECLEmvCardData emvCardData;

    /**
     * @deprecated use the {@link #CardReaderTransactionEmvAuthRequest(ECLEmvCardData)} instead
     */
    @Deprecated
    public CardReaderTransactionEmvAuthRequest(ECLEmvCardData emvCardData, String emvApplicationLabel) {
        // The application label argument is ignored; only the card data is passed on.
        this(emvCardData);
    }
    
    public CardReaderTransactionEmvAuthRequest(ECLEmvCardData emvCardData) {
        super();
        this.emvCardData = emvCardData;
    }

    public ECLEmvCardData getEmvCardData() {
        return emvCardData;
    }


    public void setEmvCardData(ECLEmvCardData emvCardData) {
        this.emvCardData = emvCardData;
    }
}
