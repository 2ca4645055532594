package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Base class for Unified Gateway sale transaction responses.
 *
 * @param <DeviceInteraction> device interaction data of the transaction
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class UnifiedGatewaySaleTransactionResponseBase<DeviceInteraction extends UnifiedGatewayRequestData>
        extends PaymentTransaction<DeviceInteraction>
{
    /**
     * partial authorization info
     */
    protected PartialAuthorizationInfo partialAuthorization;

    /**
     * {@inheritDoc}
     */
    @Override
    public PartialAuthorizationInfo getPartialAuthorization() {
        // Null when no partial authorization was set. Under NON_NULL it is then left out of the
        // serialized JSON.
        return partialAuthorization;
    }
}
