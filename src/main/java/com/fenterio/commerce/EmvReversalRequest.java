package com.fenterio.commerce;

/**
 * Request used to reverse the effects of an approved transaction.
 */
class EmvReversalRequest extends ConvergeTransactionRequest {

    /**
     * The identifier of the original transaction to reverse; the ECLTransaction ID from the approved transaction's ECLCardTransactionOutcome.
     */
    protected String ssl_txn_id;

    private ECLEmvCardTransactionOutcome originalOutcome;

    public EmvReversalRequest(ECLTerminalConfiguration terminalConfig,
                              MerchantCredentials credentials,
                              ECLEmvCardTransactionOutcome originalOutcome) {
        super(terminalConfig, credentials, ConvergeTransactionType.EMV_REVERSE,
                null,
                null);

        // originalOutcome must be non-null; the reversal reuses its transaction id and lane
        // number.
        this.ssl_txn_id = originalOutcome.getIdentifier();
        this.ssl_lane_number = originalOutcome.getTransactionLaneNumber();
        // Kept so the original outcome can be returned with getOriginalOutcome.
        this.originalOutcome = originalOutcome;
    }

    protected ECLEmvCardTransactionOutcome getOriginalOutcome() {
        return this.originalOutcome;
    }
}
