/*
 * Paged-transactions response typed for EmvPublicKey items; it adds no members and ignores unknown
 * JSON properties.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
class ExtraChargeLookupResponse extends PagedTransactions<
        EmvPublicKey,
        UnifiedGatewayRequestData
    > {

}
