/*
 * Reverses an EMV transaction by sending a VOID with processor directive REVERSAL against an
 * original identifier. One constructor takes the original outcome, and both its identifier and
 * currency come from it. The other takes only an identifier, leaving no outcome and no currency.
 * generateOutcome may mark the original outcome declined. notifyListener then reports it, and
 * uponRequestDone clears any recorded error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnifiedGatewayEmvReverseTransactionRequest extends UnifiedGatewaySecondaryTransactionRequest<UnifiedGatewayRequestData,UnifiedGatewayLinkedRefundTransactionResponse, ECLTransactionOutcome> {

    private static final Logger requestLogger = LoggerFactory.getLogger(UnifiedGatewayEmvReverseTransactionRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(requestLogger, UnifiedGatewayEmvReverseTransactionRequest.class.getName());

    @JsonIgnore
    private final ECLEmvCardTransactionOutcome originalOutcome;

    /**
     * A null outcome gives a null original identifier.
     */
    public UnifiedGatewayEmvReverseTransactionRequest(ECCSensitiveDataInterface authenticationToken, ECLEmvCardTransactionOutcome findOutcome)  {
        super(authenticationToken, UnifiedGatewayEnumTransactionType.VOID, null, (findOutcome!=null ? findOutcome.getIdentifier(): null), UnifiedGatewayLinkedRefundTransactionResponse.class, commerceLogger);
        this.originalOutcome = findOutcome;
        this.processorDirective = UnifiedGatewayEnumProcessorDirective.REVERSAL;
    }
    public UnifiedGatewayEmvReverseTransactionRequest(String originalTransactionIdentifier, ECCSensitiveDataInterface authenticationToken)  {
        super(authenticationToken, UnifiedGatewayEnumTransactionType.VOID, null, originalTransactionIdentifier, UnifiedGatewayLinkedRefundTransactionResponse.class, commerceLogger);
        this.originalOutcome = null;
        this.processorDirective = UnifiedGatewayEnumProcessorDirective.REVERSAL;
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        // Null when built from an identifier alone.
        return originalOutcome != null? originalOutcome.getCurrencyCode(): null;
    }


    @Override
    protected void generateOutcome() {

        // An approved reversal updates the original outcome in place to DECLINED. Any other
        // result, or a response without an authorization state, leaves it unchanged; for example,
        // a missing response counts as UNKNOWN and changes nothing.
        if(originalOutcome != null) {
            ECLTransactionAuthorizationResult reversalResult = (transactionResponse != null && transactionResponse.getTransactionAuthorizationState() != null)
                    ? transactionResponse.getTransactionAuthorizationState().getCommerceTransactionAuthorizationResult()
                    : ECLTransactionAuthorizationResult.UNKNOWN;

            // an approved reversal declines the original outcome
            if (reversalResult == ECLTransactionAuthorizationResult.APPROVED)
                originalOutcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
        }
        // The original outcome object itself becomes the result, so it is null for the
        // identifier-only constructor.
        transactionOutcome = originalOutcome;
    }

    @Override
    void notifyListener(ECLTransactionProcessingListener listener, ECLTransactionInterface transaction, ECLTenderInterface linkedRefundTender) {
        logger.debug("processTransactionResponse");
        // With no generated outcome, originalOutcome is passed instead, and it may also be null.
        if (this.transactionOutcome == null) {

            logger.debug("processTransactionResponse: could not generate Commerce transaction outcome");
            if (listener != null) {
                listener.transactionDidComplete(transaction, linkedRefundTender, originalOutcome);
            }
        } else {

            logger.debug("processTransactionResponse: generated Commerce transaction outcome");
            if (listener != null) {
                listener.transactionDidComplete(transaction, linkedRefundTender, transactionOutcome);
            }
        }
    }

    @Override
    void uponRequestDone() {
        // Clears any error recorded on this request when this hook runs.
        error = null;
    }

    @Override
    boolean shouldHandleEmptyOrNullTransactionResponse() {
        return true;
    }
}
