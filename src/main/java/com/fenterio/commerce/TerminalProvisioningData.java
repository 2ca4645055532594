/*
 * Maps the terminal provisioning response from JSON into a merchant alias, secret key, processor
 * account id and terminal id, each exposed through a plain getter. Unknown JSON properties are
 * ignored, and any value the response omits stays null.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

class TerminalProvisioningData extends PaymentTransaction<UnifiedGatewayRequestData>
{
    @JsonProperty("merchantAlias")
    private String merchantAlias;

    @JsonProperty("secretKey")
    private String secretKey;

    @JsonProperty("processorAccountId")
    private String processorAccountId;

    @JsonProperty("terminalId")
    private String terminalId;

    public String getMerchantAlias()
    {
        return merchantAlias;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    public String getProcessorAccountId()
    {
        return processorAccountId;
    }

    public String getTerminalId()
    {
        return terminalId;
    }
}
