package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Declare the type of PaymentTransaction object to be deserialized.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SignatureRetrievalResponse extends PaymentTransaction<UnifiedGatewayRequestData> {
}
