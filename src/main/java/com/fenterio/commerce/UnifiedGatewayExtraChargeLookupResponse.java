package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Adds no members. It is the response class that the extra charge lookup for a linked refund
 * passes to its base: a surcharge advice for the refund.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedGatewayExtraChargeLookupResponse extends SurchargeLookupResponse
{
}
