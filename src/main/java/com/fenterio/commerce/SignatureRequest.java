/*
 * Sends a captured signature for an earlier transaction. The outcome's identifier becomes
 * ssl_txn_id, and the signature's format code and compressed data fill the image fields, which the
 * formatter picks up through their ssl_ names.
 */
package com.fenterio.commerce;

class SignatureRequest extends AbstractTransactionRequest {
    public String ssl_txn_id;
    public String ssl_image_type;
    public String ssl_signature_image;

    /**
     * Not serialized, because its name lacks the ssl_ prefix; it is kept only so that
     * getOriginalOutcome can return it.
     */
    private ECLTransactionOutcome outcome;

    public SignatureRequest(ECLTerminalConfiguration configuration,
                            MerchantCredentials credentials,
                            SignatureData signatureData,
                            ECLTransactionOutcome outcome) {
        super(configuration, credentials, ConvergeTransactionType.SIGNATURE);

        ssl_txn_id = outcome.getIdentifier();
        ssl_image_type = signatureData.getFormatCode();
        ssl_signature_image = signatureData.getCompressedSignatureData();
        this.outcome = outcome;
    }

    protected ECLTransactionOutcome getOriginalOutcome() {
        return outcome;
    }
}
