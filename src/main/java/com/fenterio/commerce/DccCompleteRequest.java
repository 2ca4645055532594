/*
 * Builds the COMPLETE_DCC request, carrying the tender's non-EMV DCC token and the cardholder's
 * DCC decision.
 */
package com.fenterio.commerce;

class DccCompleteRequest extends ConvergeTransactionRequest {

    @RequestFieldName(name = "ID")
    public String ssl_dcc_id;

    @RequestFieldName(name = "dccoption")
    public String ssl_dcc_option;

    DccCompleteRequest(Transaction transaction, CardTender cardTender) {
        this.transactionType = ConvergeTransactionType.COMPLETE_DCC;
        this.currencyCode    = transaction.getCurrencyCode();


        // Manual entry is checked first, so a tender that reports both manual and tokenized entry
        // is sent as MANUALLY_ENTERED. If neither applies, the inherited entry type is kept.
        if (cardTender.isManualCardEntry()) {
            this.setCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
        } else if (cardTender.isTokenizedCard()) {
            this.setCardEntryType(ECLCardEntryType.TOKEN);
        }

        this.ssl_dcc_id     = cardTender.getNonEmvDccToken();
        // Any decision other than ACCEPT, including null, is sent as "N".
        this.ssl_dcc_option = cardTender.getDccDecision() == ECLDccDecision.ACCEPT ? "Y" : "N";
    }


    /**
     * The argument is ignored, and the deferred-auth indicator is always cleared for this request.
     */
    @Override
    public void setWasOfflineTransaction(boolean wasOfflineTransaction) {
        this.ssl_deferred_auth_indicator = null;
    }
}
