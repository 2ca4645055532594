/*
 * Builds a linked refund for an EMV card as a secondary transaction. The base receives
 * LINKED_REFUND and the original transaction's identifier, and the amount is serialized as
 * "total". When the tender is a CardTender with EMV data, card and device-interaction data are
 * built from it. After the response, generateOutcome wraps a card outcome for the amount in an EMV
 * outcome.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A request for an EMV Linked Refund Transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnifiedGatewayEmvLinkedRefundTransactionRequest extends UnifiedGatewaySecondaryTransactionRequest<EmvRequestData, UnifiedGatewayEmvSaleTransactionResponse, ECLEmvCardTransactionOutcome> {


    /**
     * Both loggers use UnifiedGatewayLinkedRefundTransactionRequest's class name, so entries carry
     * that name rather than this class's.
     */
    private static final Logger requestLogger = LoggerFactory.getLogger(UnifiedGatewayLinkedRefundTransactionRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(requestLogger, UnifiedGatewayLinkedRefundTransactionRequest.class.getName());

    @JsonProperty(required = true, value = "total")
    protected MoneyAmount amount;

    @JsonIgnore
    protected ECLEmvCardData emvCardData;

    /**
     * Constructs a EMV Linked Refund Transaction Request object
     * Construction an EmvLinkedRefundTransaction which is a secondary transaction.
     *
     * @param authenticationToken The authentication token.
     * @param transaction         The LinkedRefund transaction information
     * @param tender              the LinkedRefund tender information
     */
    public UnifiedGatewayEmvLinkedRefundTransactionRequest(ECCSensitiveDataInterface authenticationToken, final LinkedRefundTransaction transaction, final Tender tender)  {
        // A null transaction gives a null original identifier and a MoneyAmount built from null.
        super(authenticationToken, UnifiedGatewayEnumTransactionType.LINKED_REFUND, transaction, (transaction != null) ? transaction.getOriginalTransactionIdentifier() : null, UnifiedGatewayEmvSaleTransactionResponse.class, commerceLogger);
        this.amount = new MoneyAmount((transaction != null) ? transaction.getAmount() : null);
        // A non-card tender, or a card without EMV data, leaves emvCardData null and
        // deviceInteraction as the base set it.
        if (tender instanceof CardTender) {
            CardTender linkedRefundTender = (CardTender) tender;
            emvCardData = linkedRefundTender.getEmvCardData();
            if (emvCardData != null) {
                createCardObjectFromEmvData(transaction, linkedRefundTender);
                deviceInteraction = createUnifiedGatewayEmvTransactionDeviceInteractionObject(linkedRefundTender.getEmvCardData(), null, null);
            }
        }
    }
    @Override
    @JsonIgnore
    ECLCurrencyCode getCurrencyCode() {
        // amount is always assigned in the constructor, so this reads it without a null check.
        return this.amount.getCurrencyCode();
    }

    @JsonIgnore
    MoneyAmount getAmount() { return amount; }

    @Override
    protected void generateOutcome() {
        // The card outcome is built from the amount first, then extended with the device
        // interaction and EMV data, either of which may be null.
        ECLCardTransactionOutcome cardTransactionOutcome = generateEClCardTransactionOutcome(this.amount);
        transactionOutcome = generateEClEmvCardTransactionOutcome(cardTransactionOutcome, deviceInteraction, emvCardData);

    }
}
