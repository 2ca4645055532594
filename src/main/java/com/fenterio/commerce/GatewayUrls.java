package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLs to hit gateway endpoints.
 */
class GatewayUrls
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private GatewayUrls()
    {
    }

    /**
     * Gets the URL to retrieve Terminal configuration.
     *
     * @param serverType The server to connect to.
     * @param terminalId The terminal to get configuration information of.
     *
     * @return The URL to query.
     */
    public static URL terminalUrl(ECLServerType serverType, String terminalId) throws MalformedURLException
    {
        // A null server type gives null instead of reaching apiUrlHead, whose switch would throw
        // NullPointerException on null.
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the endpoint and the terminal id are required
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true) &&
                !ECLStringUtil.isNullOrEmpty(terminalId, true))
            {
                // The id is trimmed so surrounding whitespace never ends up in the path.
                return new URL(urlHead + "terminals/" + terminalId.trim());
            }
        }

        // endpoint is missing
        // - or -
        // terminalId is missing
        return null;
    }

    /**
     * Gets the URL to post EMV keys to a Terminal.
     *
     * @param serverType The server to connect to.
     * @param terminalId The terminal to post EMV keys to.
     *
     * @return The URL to query.
     *
     * @throws MalformedURLException Thrown if the processing endpoint is invalid
     */
    public static URL terminalEmvKeysUrl(ECLServerType serverType, String terminalId) throws MalformedURLException
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the endpoint and the terminal id are required
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true) &&
                !ECLStringUtil.isNullOrEmpty(terminalId, true))
            {
                return new URL(urlHead + "terminals/" + terminalId.trim() + "/emv-keys");
            }
        }

        // endpoint is missing
        // - or -
        // terminalId is missing
        return null;
    }

    /**
     * Gets the URL to retrieve device credential sets
     *
     * @param serverType The server to connect to.
     *
     * @return The URL to query.
     *
     * @throws MalformedURLException Thrown if the processing endpoint is invalid
     */
    public static URL deviceCredentialSetsUrl(ECLServerType serverType) throws MalformedURLException
    {
        if (serverType != null)
        {
            // This is the only URL built on the integrator host rather than the API host.
            String urlHead = integratorUrlHead(serverType);
            // the only required parameter is the endpoint
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                return new URL(urlHead + "device-credential-sets");
            }
        }

        // endpoint is missing
        return null;
    }

    /**
     * Gets the URL to retrieve processor accounts associated with the logged in user
     *
     * @param serverType The server to connect to.
     *
     * @return The URL to query.
     *
     * @throws MalformedURLException Thrown if the processing endpoint is invalid
     */
    public static URL accountsUrl(ECLServerType serverType) throws MalformedURLException
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the only required parameter is the endpoint
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                // The URL ends in "?", so a query string can be appended without adding one.
                return new URL(urlHead + "accounts?");
            }
        }

        // endpoint is missing
        return null;
    }

    /**
     * Gets the URL to retrieve processor account configuration information.
     *
     * @param serverType         The server to connect to.
     * @param processorAccountId The processor account of get configuration information of.
     *
     * @return The URL to query.
     *
     * @throws MalformedURLException Thrown if the processing endpoint is invalid
     */
    public static URL processorAccountUrl(ECLServerType serverType,
                                          String processorAccountId) throws MalformedURLException
    {
        // The id is checked before the head lookup. Unlike terminalId it is not trimmed, so
        // surrounding spaces stay in the path.
        if (serverType != null && !ECLStringUtil.isNullOrEmpty(processorAccountId, true))
        {
            String urlHead = apiUrlHead(serverType);
            // the endpoint is required
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                return new URL(urlHead + "processor-accounts/" + processorAccountId);
            }
        }

        // endpoint is missing
        // - or -
        // processorAccountId is null or empty
        return null;
    }

    /**
     * Returns a String rather than a URL, so it never throws MalformedURLException. It returns
     * null when the type is null or has no head.
     */
    public static String processorAccountsUrl(ECLServerType serverType)
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the only required parameter is the endpoint
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                return urlHead + "processor-accounts";
            }
        }

        // endpoint is missing
        return null;
    }

    public static URL surchargeAdvicesUrl(ECLServerType serverType) throws MalformedURLException
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the only required parameter is the endpoint
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                // The query asks for hsmCard to be embedded and expanded on the advice and on its
                // created resources.
                return new URL(urlHead + "surcharge-advices?embed=hsmCard&expand=hsmCard,createdResources.hsmCard");
            }
        }
        // Returns null when serverType is null or maps to an empty head.
        return null;
    }

    public static URL refundSurchargeAdvicesUrl(ECLServerType serverType) throws MalformedURLException
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the only required parameter is the endpoint
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                return new URL(urlHead + "refund-surcharge-advices");
            }
        }
        return null;
    }

    public static URL transactionsUrl(ECLServerType serverType) throws MalformedURLException
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // the only required parameter is the endpoint
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true))
            {
                return new URL(urlHead + "transactions");
            }
        }

        // endpoint is missing
        return null;
    }

    /**
     * Gets the URL to send a receipt by email.
     *
     * @param serverType    The server to connect to.
     * @param transactionId The transaction to send the receipt of.
     *
     * @return The URL to post.
     *
     * @throws MalformedURLException Thrown if the processing endpoint is invalid
     */
    public static URL transactionEmailReceiptRequestsUrl(ECLServerType serverType,
                                                         String transactionId) throws MalformedURLException
    {
        if (serverType != null)
        {
            String urlHead = apiUrlHead(serverType);
            // we require the endpoint and transactionId
            if (!ECLStringUtil.isNullOrEmpty(urlHead, true) &&
                !ECLStringUtil.isNullOrEmpty(transactionId, true))
            {
                // The id is trimmed. Example: " X9 " gives
                // "<head>transactions/X9/email-receipt-requests".
                return new URL(urlHead + "transactions/" + transactionId.trim() + "/email-receipt-requests");
            }
        }

        // endpoint is missing
        // - or -
        // transactionId is missing
        return null;
    }

    /**
     * serverType must be non-null. Every head ends in "/", so callers append path segments without
     * a separator. Unlisted types give "", which callers treat as a missing endpoint and answer
     * with null.
     */
    private static String apiUrlHead(ECLServerType serverType)
    {
        // A gateway on this machine, named by the unifiedgateway.simulator.url setting (a base URL
        // ending in "/"), stands in for every server type.
        String simulatorUrl = System.getProperty("unifiedgateway.simulator.url");
        if (simulatorUrl != null)
        {
            return simulatorUrl;
        }

        switch (serverType)
        {
        case UG_DEV_EU:
            return "https://dev1.api.eu.gateway-test.example/";

        case UG_QA1_EU:
            return "https://qa1.api.eu.gateway-test.example/";

        case UG_QA2_EU:
            return "https://qa2.api.eu.gateway-test.example/";

        case UG_QA3_EU:
            return "https://qa3.api.eu.gateway-test.example/";

        case UG_UAT_EU:
            return "https://uat.api.eu.gateway-test.example/";

        case UG_PROD_EU:
            return "https://api.eu.gateway.example/";

        case UG_PROD_NA:
            return "https://api.na.payments.example/";

        default:
            return "";
        }
    }

    /**
     * Same server types as apiUrlHead, but on integrator hosts. A type added to one switch and not
     * the other yields "" here, and the URL builders then return null.
     */
    private static String integratorUrlHead(ECLServerType serverType)
    {
        // A gateway on this machine, named by the unifiedgateway.simulator.url setting (a base URL
        // ending in "/"), stands in for every server type.
        String simulatorUrl = System.getProperty("unifiedgateway.simulator.url");
        if (simulatorUrl != null)
        {
            return simulatorUrl;
        }

        switch (serverType)
        {
        case UG_DEV_EU:
            return "https://dev1.integrator.eu.gateway-test.example/";

        case UG_QA1_EU:
            return "https://qa1.integrator.eu.gateway-test.example/";

        case UG_QA2_EU:
            return "https://qa2.integrator.eu.gateway-test.example/";

        case UG_QA3_EU:
            return "https://qa3.integrator.eu.gateway-test.example/";

        case UG_UAT_EU:
            return "https://uat.integrator.eu.gateway-test.example/";

        case UG_PROD_EU:
            return "https://integrator.eu.gateway.example/";

        case UG_PROD_NA:
            return "https://integrator.na.payments.example/";

        default:
            return "";
        }
    }
}
