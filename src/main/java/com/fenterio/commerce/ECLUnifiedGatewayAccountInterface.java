package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.List;
import java.util.Map;

/**
 * Backend access strategy for the Unified Gateway.
 */
@CsdkApiChange(
        type = ECLApiChangeType.Update,
        version = "7.0.0"
)
@SupportedSince(Version = "6.5.0")
public interface ECLUnifiedGatewayAccountInterface extends ECLAccountInterface {

    /**
     * Provision terminal and retrieve terminal configuration information as a result.
     *
     * @param optionAttributes a map of optional settable account attributes.
     * @param listener         callback with the terminal provisioning result.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.5.0"
    )
    void provisionTerminal(Map<ECLCommerceAttributeName, byte[]> optionAttributes,
                           ECLGeneralOperationWithReturnPayloadListener<ECLTerminalProvisioningResult> listener);

    /**
     * Retrieve the list of sub-accounts owned by the merchant.
     *
     * @param listener callback will contain a list of `ECLSubAccountInfo` objects upon success.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "6.5.0"
    )
    void retrieveSubAccounts(ECLGeneralOperationWithReturnPayloadListener<List<ECLSubAccountInfo>> listener);

    /**
     * Updates the auto settlement time and retrieves the resulting value.
     *
     * @param timeToRemove the auto settlement time to apply.
     * @param listener callback will contain the applied settlement time upon success.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Add,
            version = "7.0.0"
    )
    void updateAndRetrieveAutoSettlementTime(ECLTimeWithTimeZone timeToRemove,
                            ECLGeneralOperationWithReturnPayloadListener<ECLTimeWithTimeZone> listener);

}
