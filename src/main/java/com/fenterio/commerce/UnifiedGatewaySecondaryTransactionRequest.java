package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for Unified Gateway secondary transaction requests, which act against a parent transaction.
 *
 * @param <DeviceInteraction> required device interaction with this request
 * @param <TransactionResponse> response from gateway with results of this request
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class UnifiedGatewaySecondaryTransactionRequest<
        DeviceInteraction extends UnifiedGatewayRequestData,
        TransactionResponse extends PaymentTransaction<DeviceInteraction>,
        TransactionOutcome extends ECLTransactionOutcome>
        extends UnifiedGatewayBaseTransactionRequest<DeviceInteraction, TransactionResponse, TransactionOutcome>
{

    /**
     * the Parent Transaction Identifier, sent as "parentTransaction"
     */
    @JsonProperty(value = "parentTransaction", required = true)
    protected final String parentTransactionId;

    /**
     * Creation of a new Secondary Transaction Request
     *
     * @param credential provider of credential
     * @param transactionType this is a static type which identifies the underlying class
     * @param request source request passed on to the base request
     * @param parentTransactionId parent transaction of which this transaction will be created to act against
     * @param responseClass class of the expected response
     * @param logger a logger to use for any debugging needs
     */
    public UnifiedGatewaySecondaryTransactionRequest(ECCSensitiveDataInterface credential,
                                                     UnifiedGatewayEnumTransactionType transactionType,
                                                     Transaction request,
                                                     String parentTransactionId,
                                                     Class<TransactionResponse> responseClass,
                                                     CommerceLogger logger)
    {
        // shopperInteraction and source are assigned after the base constructor runs, so these
        // fixed values replace whatever it set.
        super(null, credential, transactionType, request, responseClass, logger);

        //default to these values in Request Payload
        this.shopperInteraction = UnifiedGatewayEnumShopperInteraction.IN_PERSON;
        // Secondary requests always report a physical terminal as their source.
        this.source = "physicalTerminal";

        // A null id stays null and, under NON_NULL, is left out of the payload. Otherwise it is
        // trimmed, so " abc " becomes "abc", and an all-blank id becomes an empty string rather
        // than null.
        this.parentTransactionId = parentTransactionId != null ? parentTransactionId.trim() : null;
    }

    /**
     * target parent transaction id or null
     */
    @JsonIgnore
    public String getParentTransactionId() {
        // Ignored for JSON so the id is written only through the annotated field as
        // "parentTransaction".
        return parentTransactionId;
    }
}
