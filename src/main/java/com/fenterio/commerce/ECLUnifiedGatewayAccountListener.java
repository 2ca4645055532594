package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Listener interface through which the CSDK retrieves information about Unified Gateway accounts during command execution.
 *
 */
@CsdkApiChange(
        type = ECLApiChangeType.Update,
        version = "7.0.0"
)
@SupportedSince(Version = "6.5.0")
public interface ECLUnifiedGatewayAccountListener extends ECLAccountListener {

    /**
     * Returns the Unified Gateway app name.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    ECCSensitiveDataInterface getVendorAppName(ECLAccountInterface account);

    /**
     * Returns the Unified Gateway app version.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    ECCSensitiveDataInterface getVendorAppVersion(ECLAccountInterface account);

    /**
     * Returns the Unified Gateway account ID.
     * <p>
     * Note that this ID can be a "top level merchant ID" that contains many sub-accounts.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    ECCSensitiveDataInterface getProcessorAccountId(ECLAccountInterface account);

    /**
     * Returns the ID of the terminal selected to be authenticated by the Unified Gateway.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    ECCSensitiveDataInterface getSelectedTerminalId(ECLAccountInterface account);

    /**
     * Returns the ID of the account (or sub-account) that will be billed for authenticated financial
     * transactions.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    ECCSensitiveDataInterface getSelectedAccountId(ECLAccountInterface account);

    /**
     * Returns the secret key for the merchant.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Update,
            version = "7.0.0"
    )
    ECCSensitiveDataInterface getMerchantSecretKey(ECLAccountInterface account);

    /**
     * Returns the alias of the merchant.
     *
     * @param account - account.
     * @return - the value provided for the account.
     */
    @CsdkApiChange(
            type = ECLApiChangeType.Update,
            version = "7.0.0"
    )
    ECCSensitiveDataInterface getMerchantAlias(ECLAccountInterface account);

}
