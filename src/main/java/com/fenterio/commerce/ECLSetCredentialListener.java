package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Callback for setting account credentials. Both outcomes report the affected account, and a
 * failure also carries the ECCError.
 */
@SupportedSince(Version = "3.0.0")
public interface ECLSetCredentialListener {

    /**
     * Called on success of Set Credentials operation.
     *
     * @param account Account whose credentials were set.
     */
    void credentialDidSet(ECLAccountInterface account);

    /**
     * Called on failure of Set Credentials operation.
     *
     * @param account Account whose credentials failed to be set.
     * @param error   Error that happened during the Set Credentials operation.
     */
    void credentialDidFailToSet(ECLAccountInterface account, ECCError error);
}
