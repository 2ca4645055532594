/*
 * Marks the sale response type for mag-stripe requests and adds nothing to its base class.
 */
package com.fenterio.commerce;

public class UnifiedGatewayMagStripeSaleTransactionResponse extends UnifiedGatewaySaleTransactionResponseBase<UnifiedGatewayRequestData>
{
}
