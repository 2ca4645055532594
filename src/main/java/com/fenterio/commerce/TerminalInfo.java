/*
 * Maps a gateway terminal record from JSON, ignoring unknown properties. It serves the id,
 * merchant and processor account through the PaymentTransaction getters it overrides.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class TerminalInfo extends PaymentTransaction<UnifiedGatewayRequestData>
{
    @JsonProperty("id")
    private String id;

    @JsonProperty("merchant")
    private String merchant;

    @JsonProperty("processorAccount")
    private String processorAccount;

    @JsonProperty("hostLastUpdatedEmvKeysAt")
    private String hostLastUpdatedEmvKeysAt;

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public String getMerchant()
    {
        return this.merchant;
    }

    @Override
    public String getProcessorAccount()
    {
        return this.processorAccount;
    }

    /**
     * Returned as the raw string from the JSON; this class does no date parsing.
     */
    public String getHostLastUpdatedEmvKeysAt()
    {
        return this.hostLastUpdatedEmvKeysAt;
    }
}
