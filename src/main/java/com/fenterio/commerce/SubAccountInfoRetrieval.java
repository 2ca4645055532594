/*
 * Pages through gateway sub-account records and turns each into an ECLSubAccountInfo, keeping only
 * those tied to the processor account given at construction. The base class receives the page
 * size, path, response type and logger. This class supplies the per-item conversion, which copies
 * the descriptive fields and maps the signature setting.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SubAccountInfoRetrieval extends PagedListTransaction<ECLSubAccountInfo, UnifiedSubAccountInfo, UnifiedGatewayRequestData, SubAccountInfoResponse>
{
    private final static Logger slf4jlogger = LoggerFactory.getLogger(SubAccountInfoRetrieval.class);
    private final static CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jlogger,SubAccountInfoRetrieval.class.getName());

    @JsonIgnore
    private final String processorAccountId;

    public SubAccountInfoRetrieval(String processorAccountId,
                                   int pageSize,
                                   String path)
    {
        super(pageSize, path, SubAccountInfoResponse.class, defaultLogger);

        this.processorAccountId = processorAccountId;
    }

    @Override
    protected ECLSubAccountInfo convertUnifiedGatewayItemToCommerceItem(UnifiedSubAccountInfo gatewayItem)
    {
        List<String> processorAccounts = gatewayItem.getProcessorAccounts();
        // An item with no processor accounts, or whose list lacks processorAccountId, yields null.
        // For example, an item listing only "B" while filtering on "A" returns null. The match
        // uses equals, so case and spacing must agree exactly.
        if (processorAccounts == null ||
            processorAccounts.isEmpty() ||
            !processorAccounts.contains(processorAccountId))
        {
            return null;
        }

        ECLSubAccountInfo.Builder builder =  new ECLSubAccountInfo.Builder()
                                                                  .name(gatewayItem.getName())
                                                                  .description(gatewayItem.getDescription())
                                                                  .id(gatewayItem.getId())
                                                                  .tradeName(gatewayItem.getTradeName())
                                                                  .businessPhone(gatewayItem.getBusinessPhone())
                                                                  .businessEmail(gatewayItem.getBusinessEmail())
                                                                  .businessWebsite(gatewayItem.getBusinessWebsite());

        UnifiedGatewayEnumSignatureVerification unifiedSignatureOption = gatewayItem.getSignatureVerification();
        // When the gateway sends no signature verification, the option falls back to DISABLED
        // rather than staying unset.
        ECLSignatureOption signatureOption = unifiedSignatureOption != null ?
                                            unifiedSignatureOption.getCommerceSignatureOption():
                                            ECLSignatureOption.DISABLED;
        builder.signatureOption(signatureOption);

        return builder.build();
    }
}
