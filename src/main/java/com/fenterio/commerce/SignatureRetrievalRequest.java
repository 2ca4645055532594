package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.slf4j.LoggerFactory;

/**
 * An signature retrieval transaction request object
 */
class SignatureRetrievalRequest extends TransactionOutcomeProcessor<SignatureRetrievalResponse> {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(SignatureRetrievalRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SignatureRetrievalRequest.class.getName());

    private final String transactionId;
    private byte[] signatureData;

    /**
     * Constructor
     *
     * @param transactionId transaction id
     */
    public SignatureRetrievalRequest(String transactionId) {
        // Only the transaction id is kept; it is used to build the URL path.
        super(null, null, SignatureRetrievalResponse.class, commerceLogger);
        this.transactionId = transactionId;
    }

    @Override
    public String getContentType() {
        return "image/jpeg";
    }

    @Override
    @JsonIgnore
    public String getRelativeUrlPathForTransport() {
        if (!ECLStringUtil.isNullOrEmpty(transactionId, true)) {
            // For example, id " abc " gives "/abc/signature". A blank id gives null.
            return "/" + transactionId.trim() + "/signature";
        }
        return null;
    }

    @Override
    public void parseResponse(InputStream inputstream) {
        try {
            // signatureData stays null when the response body is empty, and callers read that as no
            // signature. Any read error is reported as ECLTransactionResponseBad.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = inputstream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            int signatureSize = buffer.size();
            if (signatureSize != 0) {
                signatureData = buffer.toByteArray();
            }
        } catch (Throwable ex) {
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
        }
    }

    /**
     * gets the signature image data
     *
     * @return signature image data or null if it is not available
     */
    public byte[] getSignatureData() {
        return signatureData;
    }

    @Override
    public boolean shouldHandleEmptyOrNullTransactionResponse() {
        // True so a response with no deserialized transaction still reaches notifyListener in
        // TransactionTransportReceiver instead of being failed.
        return true;
    }
}
