/*
 * Updates an existing gateway transaction with a signature. The constructor chooses one of two
 * modes. With signature data, the body is the raw signature bytes, sent as image/sig-bin-2 to the
 * id followed by /signature. Without it, the body is JSON whose signature flags mark the signature
 * as bypassed, sent as application/json to the id alone. No response body is parsed, so the
 * listener receives the outcome given to the constructor, marked as signature-sent.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnifiedGatewayUpdateTransactionRequest extends UnifiedGatewayBaseTransactionRequest
        <UnifiedGatewayRequestData, UnifiedGatewayLinkedRefundTransactionResponse, ECLTransactionOutcome > {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(UnifiedGatewayUpdateTransactionRequest.class);

    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger,
            UnifiedGatewayUpdateTransactionRequest.class.getName());

    // this is returned to the calling application when this returns
    @JsonIgnore
    private final ECLTransactionOutcome transactionOutcome;
    /**
     * Stored as given and trimmed each time it is read or placed in the URL path.
     */
    @JsonIgnore
    private final String transactionIdToUpdate;

    private byte[] signatureData;
    @JsonProperty("signature")
    private ProcessingFlags signature;

    public UnifiedGatewayUpdateTransactionRequest(ECLTransactionOutcome transactionOutcome, ECLSignatureData signatureData) {
        super(null, null, null, null, null, defaultLogger);

        this.transactionOutcome = transactionOutcome;
        // A null outcome leaves the id null, which makes getRelativeUrlPathForTransport return
        // null.
        this.transactionIdToUpdate = transactionOutcome != null ? transactionOutcome.getIdentifier() : null;

        if (signatureData != null) {
            this.signatureData = signatureData.getRawData();
        } else {
            // Sets the bypass flag only when there is no signature, so the JSON body is used only
            // in that case.
            this.signature = new ProcessingFlags().setWasBypassed(UnifiedGatewayEnumTriState.TRUE);
        }
    }

    @Override
    public byte[] getContent() {
        // Raw signature bytes take precedence over JSON. Any serialization failure is swallowed
        // and returns null content.
        try {
            byte[] sigData = this.signatureData;
            if (sigData != null) {
                return sigData;
            }
            byte[] jsonData = ObjectMapperUtil.DEFAULT_OBJECT_MAPPER.writeValueAsBytes(this);
            return jsonData;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String getContentType() {
        if (this.signatureData == null) {
            return "application/json";
        }
        return "image/sig-bin-2";
    }

    @JsonIgnore
    @Override
    public String getRelativeUrlPathForTransport() {
        // A null, empty or blank id gives no path, so there is no transaction to address.
        if (ECLStringUtil.isNullOrEmpty(transactionIdToUpdate, true)) {
            return null;
        }

        if (this.signatureData == null) {
            return "/" + transactionIdToUpdate.trim();
        } else {
            return "/" + transactionIdToUpdate.trim() + "/signature";
        }
    }

    @Override
    void notifyListener(ECLTransactionProcessingListener handler, ECLTransactionInterface originalTransaction,
                             ECLTenderInterface originalTender) {
        logger.debug("processTransactionResponse");
        // The outcome is flagged as signature-sent before the handler sees it. A null handler
        // still gets this flag set.
        if (this.transactionOutcome != null) {
            this.transactionOutcome.setSignatureSent(true);
        }

        if (handler != null) {
            handler.transactionDidComplete(originalTransaction, originalTender, this.transactionOutcome);
        }
    }

    @JsonIgnore
    public String getTransactionIdToUpdate() {
        if (transactionIdToUpdate != null) {
            return transactionIdToUpdate.trim();
        }
        return null;
    }

    @Override
    public void uponRequestDone() {
        // Clears any error the base request recorded, once the request is done.
        this.error = null;
    }

    @Override
    public boolean canAcceptNoBodyResponse() {
        // Together with shouldHandleEmptyOrNullTransactionResponse, this lets an empty reply count
        // as a normal completion.
        return true;
    }

    @Override
    protected void generateOutcome(){
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return null;
    }

    @Override
    public void parseResponse(InputStream responseStream) {
    }

    @Override
    boolean shouldHandleEmptyOrNullTransactionResponse() {
        return true;
    }

}
