/*
 * One page of gateway sub-account items. JSON properties without a matching field are ignored.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
class SubAccountInfoResponse extends PagedTransactions<UnifiedSubAccountInfo, UnifiedGatewayRequestData>
{
    SubAccountInfoResponse()
    {
    }

}
