/*
 * Voids an earlier gateway transaction, identified by the void's original transaction identifier;
 * an optional flag sends it as a reversal. The constructor passes the card, the VOID type, the
 * original id and the response class to the base request, and keeps the void's currency. After a
 * reply, generateOutcome turns the response's card details into a card outcome layered on the base
 * outcome, adding a PAN token when the response carries one.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPanTokenProviderType;
import com.fenterio.commerce.datatype.ECLPanTokenType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UnifiedGatewayVoidTransactionRequest extends UnifiedGatewaySecondaryTransactionRequest
        <UnifiedGatewayRequestData, UnifiedGatewayLinkedRefundTransactionResponse, ECLTransactionOutcome > {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(UnifiedGatewayVoidTransactionRequest.class);

    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger,
            UnifiedGatewayVoidTransactionRequest.class.getName());

    @JsonIgnore
    private final ECLCurrencyCode currencyCode;

    public UnifiedGatewayVoidTransactionRequest(ECCSensitiveDataInterface cardToRefund, VoidTransaction voidTransaction, boolean isReversal) {
        super(cardToRefund, UnifiedGatewayEnumTransactionType.VOID, voidTransaction,
                voidTransaction != null ? voidTransaction.getOriginalTransactionIdentifier() : null,
                UnifiedGatewayLinkedRefundTransactionResponse.class,
                defaultLogger);

        // A null void transaction leaves both the original id and the currency null.
        this.currencyCode = voidTransaction != null ? voidTransaction.getCurrencyCode() : null;
        // The reversal flag changes only the processor directive; the request type remains VOID.
        if (isReversal) {
            this.processorDirective = UnifiedGatewayEnumProcessorDirective.REVERSAL;
        }
    }

    @JsonIgnore
    @Override
    ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    @Override
    protected void generateOutcome(){
        // transactionResponse must already be set when this runs; card details may be absent, and
        // each field below then falls back to null or UNKNOWN.
        CardDetails details = transactionResponse.getCard();
        ResponsePanToken panToken = null;
        if (details != null) {
            panToken = details.getPanToken();
        }
        ECLPanToken eclPanToken = null;
        if (panToken != null) {
            // If building the token fails, the error is logged and the outcome is built without a
            // PAN token rather than failing.
            try {
                eclPanToken = new ECLPanToken.Builder()
                        .token(panToken.getToken())
                        .provider(ECLPanTokenProviderType.FENTERIO_C2_V1)
                        .type(ECLPanTokenType.PAN)
                        .build();
            } catch (ECLCommerceException ex) {
                defaultLogger.error("Error creating pan token from response token: {} ", ex.getMessage());
            }
        }

        // The entry type is always UNSET and the language is always "EN", since neither comes from
        // the void reply.
        transactionOutcome = new ECLCardTransactionOutcome.Builder()
                .state(GatewayConverters.getTransactionState(transactionResponse))
                .authCode(transactionResponse.getAuthorizationCode())
                .maskPan(details != null ? details.getMaskedNumber() : null)
                .cardScheme(details != null && details.getScheme() != null ? details.getScheme().getCommerceCardTenderScheme()
                        : ECLCardTenderScheme.UNKNOWN)
                .cardHoldersFirstName(GatewayConverters.getHolderFirstName(details))
                .cardHoldersLastName(GatewayConverters.getHolderLastName(details))
                .cardExpirationDate(GatewayConverters.getExpirationDate(details))
                .panToken(eclPanToken)
                .cardEntryType(ECLCardEntryType.UNSET)
                .transactionLanguage("EN")
                .buildBasedOn(this.generateEClTransactionOutcome());
    }
}
