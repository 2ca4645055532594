package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Adds no members. It is the response class that the linked refund, void, reverse and update
 * requests pass to their base.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedGatewayLinkedRefundTransactionResponse extends PaymentTransaction<UnifiedGatewayRequestData>
{
}
