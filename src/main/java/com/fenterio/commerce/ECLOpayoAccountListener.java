package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 *
 * <p>
 * An ECLOpayoAccountListener handles notifications of important events
 * affecting the Commerce Suite account.
 * </p>
 *
 */
@SupportedSince(Version = "5.2.0")
public interface ECLOpayoAccountListener extends ECLAccountListener {
    /**
     * Return the PIN
     *
     * @return The pin
     *
     */
    ECCSensitiveDataInterface getPin();

    /**
     * Return the password
     *
     * @return The client's password
     */
    ECCSensitiveDataInterface getPassword();

    /**
     * Return the client ID
     *
     * @return Client ID
     */
    ECCSensitiveDataInterface getClientId();
    
    /**
     * Return the Merchant ID
     *
     * @return Merchant ID
     */
    ECCSensitiveDataInterface getMerchantId();
}
