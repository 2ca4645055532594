package com.fenterio.commerce;

/**
 * This class serves as a default response type.
 * This response should be pretty much empty.
 */

class DefaultResponse extends PaymentTransaction<UnifiedGatewayRequestData> {
}
