package com.fenterio.commerce;

/**
 * Unified gateway response for an EMV sale transaction.
 */
public class UnifiedGatewayEmvSaleTransactionResponse extends UnifiedGatewaySaleTransactionResponseBase<EmvRequestData> {

}
