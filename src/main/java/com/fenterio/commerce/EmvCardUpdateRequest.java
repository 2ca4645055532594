/*
 * Builds an EMV_UPDATE request that reports the outcome of a previous EMV card transaction,
 * copying its issuer script results, final TSI and identifier, and optionally a signature. The
 * response is not parsed; the original outcome object is returned by getOutcome.
 */
package com.fenterio.commerce;

import java.io.InputStream;

class EmvCardUpdateRequest extends AbstractTransactionRequest {

    protected String ssl_txn_id;
    protected String ssl_icc_isr;
    protected String ssl_icc_tsi;
    protected String ssl_image_type;
    protected String ssl_signature_image;
    protected String ssl_transaction_type;
    private ECLEmvCardTransactionOutcome outcome;

    public EmvCardUpdateRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials sessionInformation,
                                 ECLEmvCardTransactionOutcome previousEMVTransactionOutcome,
                                 SignatureData signatureData) {
        // Runs the outcome-only constructor first, then adds the signature's format code and
        // compressed data; signatureData must be non-null.
        this(terminalConfiguration, sessionInformation, previousEMVTransactionOutcome);
        this.ssl_image_type = signatureData.getFormatCode();
        this.ssl_signature_image = signatureData.getCompressedSignatureData();

    }

    public EmvCardUpdateRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials sessionInformation,
                                 ECLEmvCardTransactionOutcome previousEMVTransactionOutcome) {
        super(terminalConfiguration, sessionInformation, ConvergeTransactionType.EMV_UPDATE);
        this.ssl_icc_isr = previousEMVTransactionOutcome.getIccIssuerScriptResults();
        this.ssl_icc_tsi = previousEMVTransactionOutcome.getIccFinalTsi();
        this.ssl_txn_id = previousEMVTransactionOutcome.getIdentifier();
        // Stored as given and returned unchanged by getOutcome.
        this.outcome = previousEMVTransactionOutcome;
    }

	/**
	 * Leaves the request's fields untouched, whatever the gateway sends back.
	 */
	@Override
	public void parseResponse(java.io.InputStream responseStream) {
        // nothing to do
	}

    public ECLEmvCardTransactionOutcome getOutcome() {
        return outcome;
    }
}
